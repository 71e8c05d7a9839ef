import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Widget type values: 0 plain node, 1 text, 2 input, 4 label, 5 form, 6 list, 7 list scroll marker.
public final class WidgetKit{

	/**
	 * Stays null until initGlyphTable runs; until then, input fields ignore letter taps and
	 * paintInputHelp draws nothing.
	 */
	public static char[][] glyphTable = null;
	private static int savedColor = 0;
	private static int savedClipX = 0;
	private static int savedClipY = 0;
	private static int savedClipWidth = 0;
	private static int savedClipHeight = 0;
	/**
	 * Banner area used by paintInputHelp; its width also caps label width in layoutText.
	 */
	private static int bannerX = 0;
	private static int bannerY = 0;
	private static int bannerWidth = 96;
	private static int savedBorderColor = 0;
	private static int savedForeColor = 0;
	private static int savedFillColor = 0;
	private static int savedFocusFillColor = 0;
	/**
	 * These colours go to new widgets through setNodeColors, in its argument order.
	 */
	private static int defaultBorderColor = 0xcccccc;
	private static int defaultForeColor = 0xffffff;
	private static int defaultFillColor = 0;
	private static int defaultFocusFillColor = 0x999999;

	/**
	 * Scratch shared by handleFormKey and setFocusIndex.
	 */
	private static int targetIndex;
	private static Widget scratchChild = null;

	/**
	 * Holds a truncated item only during one call and is reset to null afterwards.
	 */
	private static char[] truncated = null;
	private static long paintTime = 0;
	private static StyledText blinkField = null;
	/**
	 * Banner text shown when paintInputHelp gets no text.
	 */
	private static char[] help = "* = DEL  0 = SPACE".toCharArray();

	/**
	 * Draws the multi-tap strip for the current key above the field when bannerOnly is false,
	 * then the banner at the bounds from setBannerBounds.
	 */
	private static void paintInputHelp(Graphics g, StyledText me, boolean bannerOnly, char[] text) {
		if (g == null || me == null || glyphTable == null)
			return;
		int textY;
		int highlightX;
		int firstCell = 0;
		int boxX;
		int boxY;
		int boxWidth;
		// Row height is one character plus line spacing, with half the spacing above the glyphs.
		textY = me.lineSpacing / 2;
		int rowHeight = me.font.charHeight + me.lineSpacing;
		if (!bannerOnly) {
			rowHeight = rowHeight + 2;
			textY++;
			boxX = me.x;
			boxY = me.y - rowHeight;
			boxWidth = me.frameWidth;
			g.setClip(boxX, boxY, boxWidth, rowHeight);
			g.setColor(me.stripColor);
			g.fillRect(boxX, boxY, boxWidth, rowHeight);
			// only the digit keys and '#' have a row of characters to show
			if (me.lastKey == '*' || (me.lastKey < '0' || me.lastKey > '9') && me.lastKey != '#')
				return;
			int row;
			// Digits select rows 0 to 9 of glyphTable and '#' selects row 10.
			if (me.lastKey != '#')
				row = me.lastKey - '0';
			else
				row = 10;
			int cellWidth = me.font.charWidth + me.cellGap;
			int cellCount = glyphTable[row].length;
			// The tap count wraps by row length, matching the character handleInputKey wrote.
			int selectedCell = me.tapCount % cellCount;
			// A row wider than the strip is scrolled to keep the selected cell visible. With cell
			// width 6, strip 40 and cell 10 of 14, the offset is 6 and the highlight lands at
			// (10-6)*6+2 = 26.
			if (cellWidth * cellCount > boxWidth)
			{
				firstCell = (selectedCell + 2 - (boxWidth - 4) / cellWidth);
				if (firstCell < 0)
					firstCell = 0;
			} else
				firstCell = 0;

			highlightX = (selectedCell - firstCell) * cellWidth + 2;
			g.setClip(boxX + highlightX, boxY, me.font.charWidth, rowHeight);
			g.setColor(me.highlightColor);
			g.fillRect(boxX + highlightX, boxY, me.font.charWidth, rowHeight);
			me.font.drawCharsWrapped(g, glyphTable[row], boxX + 2, boxY + textY,
					(boxWidth - 4), rowHeight, firstCell, me.cellGap);
			// Height and offset go back to the unpadded values for the banner.
			rowHeight = rowHeight - 2;
			textY--;
		}
		boxX = bannerX;
		boxY = bannerY;
		boxWidth = bannerWidth;
		g.setClip(boxX, boxY, boxWidth, rowHeight);
		g.setColor(me.stripColor);
		g.fillRect(boxX, boxY, boxWidth, rowHeight);
		// A null text shows the key help line.
		if (text != null)
			me.font.drawCharsInBox(g, text, boxX + 2 , boxY + textY, boxWidth,
					rowHeight);
		else
			me.font.drawCharsInBox(g, help, boxX + 2, boxY + textY, boxWidth, rowHeight);

	}

	/**
	 * direction 0 is up, 1 right, 2 down and 3 left; any other value draws as down. size 3
	 * draws rows 5, 3 and 1 pixels long, with the apex size-1 pixels from (x, y).
	 */
	public static void paintArrow(Graphics g, int direction, int x, int y, int size, int color)
	{
		int width;
		int height;
		int left;
		int top;
		int i;
		// Color and clip are changed here, so the caller's state is put back afterwards from the
		// single saved slot.
		saveGraphicsState(g);
		g.setColor(color);
		switch (direction) {
		case 0: // up
			width = 2 * size - 1;
			height = size;
			left = x - width / 2;
			top = y;
			g.setClip(left, top - height + 1, width, height);
			for (i = 0; i < size; i++)
				g.drawLine(left + i, top - i, left + width - i - 1, top - i);
			break;
		case 2: // down
			width = 2 * size - 1;
			height = size;
			left = x - width / 2;
			top = y;
			g.setClip(left, top, width, height);
			for (i = 0; i < size; i++)
				g.drawLine(left + i, top + i, left + width - i - 1, top + i);
			break;
		case 3: // left
			width = size;
			height = 2 * size - 1;
			left = x;
			top = y - height / 2;
			g.setClip(left - width + 1, top, width, height);
			for (i = 0; i < size; i++)
				g.drawLine(left - i, top + i, left - i, top + height - i - 1);
			break;
		case 1: // right
			width = size;
			height = 2 * size - 1;
			left = x;
			top = y - height / 2;
			g.setClip(left, top, width, height);
			for (i = 0; i < size; i++)
				g.drawLine(left + i, top + i, left + i, top + height - i - 1);
			break;
		default:
			width = 2 * size - 1;
			height = size;
			left = x - width / 2;
			top = y;
			g.setClip(left, top, width, height);
			for (i = 0; i < size; i++)
				g.drawLine(left + i, top + i, left + width - i - 1, top + i);
		}
		restoreGraphicsState(g);
		return;
	}

	public static void setBannerBounds(int x, int y, int width, int format) {
		bannerX = x;
		bannerY = y;
		bannerWidth = width;
	}

	/**
	 * There is one static slot: a second save before the matching restore overwrites the first, so
	 * saves must not nest.
	 */
	public static void saveGraphicsState(Graphics g) {
		savedColor = g.getColor();
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
	}

	public static void restoreGraphicsState(Graphics g) {
		g.setColor(savedColor);
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	/**
	 * pressed is a one-shot flag, set by handleLabelKey and cleared on read.
	 */
	private static boolean takePressed(TextLabel element) {
		if (element.pressed) {
			element.pressed = false;
			return true;
		}
		return false;
	}

	public static void setDefaultColors(int borderColor, int foreColor, int fillColor, int focusFillColor) {
		defaultBorderColor = borderColor;
		defaultForeColor = foreColor;
		defaultFillColor = fillColor;
		defaultFocusFillColor = focusFillColor;
	}

	/**
	 * Width 50, border 1, padding 2 and charWidth 5 give (50-2-4)/5 = 8 columns. Other code takes
	 * positions modulo columns, so the inner width must hold at least one character.
	 */
	public static void updateTextMetrics(TextLabel me, BitmapFont font) {
		if (font == null)
			return;
		me.columns = (me.frameWidth - 2 * me.borderWidth - 2 * me.padding) / font.charWidth;
		me.visibleRows = (me.frameHeight - 2 * me.borderWidth - 2 * me.padding + 1) / font.charHeight;
	}

	private static void relayoutList(TileMap list, BitmapFont font) {
		if (font != null) {
			// The row gap falls back to the base spacing and grows only when slot images are
			// taller than a text row. With charHeight 8, spacing 2 and slot height 14, the gap
			// becomes 6.
			list.rowGap = list.spacing;
			if (list.hasSlots && list.font.charHeight + list.rowGap < list.slotHeight)
				list.rowGap = list.slotHeight - list.font.charHeight;
			// rowLength is characters per row after the text offset, and visibleRows the number of
			// whole rows. frameWidth 100, border 1, padding 1, offset 20 and charWidth 6 give 12
			// columns.
			list.rowLength = (list.frameWidth - 2 * list.borderWidth - 2 * list.padding - list.textOffset) / font.charWidth;
			list.visibleRows = (list.frameHeight - 2 * list.borderWidth - 2 * list.padding) / (font.charHeight + list.rowGap);
		}
		// Items longer than a row are cut to rowLength with two trailing dots, so "abcdefghij" at
		// rowLength 6 becomes "abcd..". A rowLength below 2 makes the copy length negative, and
		// the copy throws.
		for (int i = 0; i < list.items.size(); i++) {
			char[] t;
			if ((t = (char[]) list.items.elementAt(i)) != null)
				if (t.length > list.rowLength) {
					t = new char[list.rowLength];
					System.arraycopy((char[]) list.items.elementAt(i), 0, t, 0, list.rowLength - 2);
					t[list.rowLength - 2] = '.';
					t[list.rowLength - 1] = '.';
					list.items.setElementAt(t, i);
				}
		}
		// The row count may have changed, so the selection is clamped and scrolled into view
		// again.
		selectListItem(list, list.selectedIndex);
	}

	public static Widget createNode(int x, int y, int w, int h) {
		Widget result = new Widget();
		result.type = 0;
		result.x = x;
		result.y = y;
		result.frameWidth = w;
		result.frameHeight = h;
		setNodeColors(result, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return result;
	}

	/**
	 * The four values are key codes. In handleFormKey, leftKey moves focus to the left link,
	 * rightKey to the right, downKey down and upKey up. At form level, downKey and upKey step focus
	 * back and leftKey and rightKey step it forward. The argument order differs from the field order.
	 */
	private static void setNodeKeys(Widget me, int leftKey, int downKey, int rightKey, int upKey) {
		me.leftKey = leftKey;
		me.upKey = upKey;
		me.rightKey = rightKey;
		me.downKey = downKey;
	}

	public static TextLabel createTextItem(int x, int y, int w, int h, String str, int capacity, BitmapFont font,
			boolean autoScroll) {
		TextLabel me = new TextLabel();
		me.font = font;
		me.type = 1;
		me.x = x;
		me.y = y;
		me.frameWidth = w;
		me.frameHeight = h;
		me.maxChars = capacity;
		// autoScroll makes every append scroll the view to the last line.
		me.autoScroll = autoScroll;
		updateTextMetrics(me, font);
		me.text = new char[capacity];

		for (int i = 0; i < capacity; i++)
			me.text[i] = ' ';

		appendText(me, str);
		setNodeColors(me, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return me;
	}

	public static TileMap createListBox(int x, int y, int w, int h, int spacing, int textOffset, int capacity, BitmapFont font) {
		TileMap list = new TileMap();
		list.type = 6;
		list.font = font;
		list.x = x;
		list.y = y;
		list.frameWidth = w;
		list.frameHeight = h;
		list.capacity = capacity;
		list.spacing = spacing;
		list.rowGap = spacing;
		list.selectedIndex = 0;
		list.firstVisible = 0;
		list.textOffset = textOffset;
		relayoutList(list, font);		
		setNodeColors(list, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return list;
	}

	public static void initListSlots(TileMap list, int numSlots, int slotWidth, int slotHeight) {
		// Releasing first undoes the earlier text offset shift so it is not applied twice.
		if (list.hasSlots)
			releaseListSlots(list);
		// There is one flag per possible item; each flag is the slot index whose image is drawn
		// beside that item.
		list.itemFlags = new int[list.capacity];
		list.hasSlots = true;
		list.slotImages = new Image[numSlots];
		list.slotOffsets = new int[numSlots][2];
		// The text offset grows by the slot width so text starts after the image.
		list.slotWidth = slotWidth;
		list.slotHeight = slotHeight;
		list.textOffset += slotWidth;
		relayoutList(list, list.font);
	}

	private static void releaseListSlots(TileMap list) {
		list.hasSlots = false;
		if (list.slotImages != null) {
			for (int i = 0; i < list.slotImages.length; i++)
				list.slotImages[i] = null;
			list.slotImages = null;
		}
		if (list.slotOffsets != null)
			list.slotOffsets = null;
		if (list.itemFlags != null)
			list.itemFlags = null;
		// Reverses the shift made by initListSlots, so the two must stay paired.
		list.textOffset -= list.slotWidth;
		list.rowGap = list.spacing;
		relayoutList(list, list.font);
	}

	public static void setListBounds(TileMap list, int width, int height, int spacing, int textOffset) {
		list.frameWidth = width;
		list.frameHeight = height;
		list.spacing = spacing;
		list.rowGap = spacing;
		list.textOffset = textOffset;
		relayoutList(list, list.font);
	}

	public static void setListItemImage(TileMap list, int slot, Image image, int imageX, int imageY) {
		if (!list.hasSlots || list.slotOffsets == null || list.slotImages == null || slot >= list.slotOffsets.length)
			return;
		// imageX and imageY are subtracted from the draw position, so the slot shows the part of
		// the image starting there, and one image can serve several slots as a strip.
		list.slotImages[slot] = image;
		list.slotOffsets[slot][0] = imageX;
		list.slotOffsets[slot][1] = imageY;
		return;
	}

	public static void setListItemFlag(TileMap list, int index, int flag) {
		if (!list.hasSlots || list.itemFlags == null || index >= list.itemFlags.length)
			return;
		list.itemFlags[index] = flag;
		return;
	}

	public static int getListItemFlag(TileMap list, int index) {
		if (!list.hasSlots || list.itemFlags == null || index >= list.itemFlags.length)
			return -1;
		return list.itemFlags[index];
	}

	public static boolean addListItem(TileMap list, String entry, Object eventInfo) {
		return addListItemChars(list, entry.toCharArray(), eventInfo);
	}

	public static boolean addListItemChars(TileMap list, char[] entry, Object eventInfo)
	{
		// A full list rejects the item.
		if (list.items.size() == list.capacity)
			return false;
		if (entry.length > list.rowLength) {
			truncated = new char[list.rowLength];
			System.arraycopy(entry, 0, truncated, 0, list.rowLength - 2);
			truncated[list.rowLength - 2] = '.';
			truncated[list.rowLength - 1] = '.';
			entry = truncated;
			truncated = null;
		}
		list.items.addElement(entry);
		list.events.addElement(eventInfo);
		// The flag array is reused after removals and clears, so a new item's slot is reset to 0.
		if (list.hasSlots)
			list.itemFlags[list.items.size() - 1] = 0x0;
		return true;
	}

	public static boolean insertListItem(TileMap list, String entry, Object eventInfo, int index) {
		return insertListItemChars(list, entry.toCharArray(), eventInfo, index);
	}

	private static boolean insertListItemChars(TileMap list, char[] entry, Object eventInfo, int index) {
		if (list.items.size() == list.capacity)
			return false;
		if (entry.length > list.rowLength) {
			truncated = new char[list.rowLength];
			System.arraycopy(entry, 0, truncated, 0, list.rowLength - 2);
			truncated[list.rowLength - 2] = '.';
			truncated[list.rowLength - 1] = '.';
			entry = truncated;
			truncated = null;
		}
		list.items.insertElementAt(entry, index);
		list.events.insertElementAt(eventInfo, index);
		// Flags shift one place right from index so each follows its item: [3,5,7] with an insert
		// at 1 becomes [3,0,5,7].
		if (list.hasSlots) {
			int carried = list.itemFlags[index];
			list.itemFlags[index] = 0x0;			
			for (int i = index; i < list.items.size() - 1; i++) {
				int displaced = list.itemFlags[i + 1];
				list.itemFlags[i + 1] = carried;
				carried = displaced;
			}
		}
		return true;
	}

	public static void clearList(TileMap list) {
		list.items.removeAllElements();
		list.events.removeAllElements();
		list.selectedIndex = 0;
		list.firstVisible = 0;
		if (list.hasSlots && list.itemFlags != null)
			for (int i = 0; i < list.itemFlags.length; i++)
				list.itemFlags[i] = 0x0;
	}

	/**
	 * Shares the class lock with paintList, so an item is not removed while a paint pass walks the
	 * list.
	 */
	public static synchronized void removeListItem(TileMap list, int index) {
		if (list.items.size() == 0 || index < 0 || index >= list.items.size())
			return;
		// Flags are shifted before removal because the loop bound uses the size that still
		// includes the item.
		if (list.hasSlots)
			for (int i = index; i < list.items.size() - 1; i++)
				list.itemFlags[i] = list.itemFlags[i + 1];

		list.items.removeElementAt(index);		
		list.events.removeElementAt(index);
		// The selection moves only when it now lies past the last item.
		if (list.selectedIndex >= list.items.size()) {
			if (list.items.size() > 0)
				selectListItem(list, list.items.size() - 1);
			else
				selectListItem(list, 0);
		}
	}

	public static void selectListItem(TileMap list, int index) {
		if (list.items.size() == 0) {
			list.selectedIndex = 0;
			return;
		}
		if (index >= list.items.size())
			index = list.items.size() - 1;
		else if (index < 0)
			index = 0;

		// The window moves just far enough to put index on one of visibleRows rows: visibleRows 4,
		// firstVisible 0 and index 6 give firstVisible 3.
		while (index < list.firstVisible)
			list.firstVisible--;
		while (list.firstVisible + list.visibleRows - 1 < index)
			list.firstVisible++;

		list.selectedIndex = index;
	}

	public static int getSelectedIndex(TileMap list)
	{
		if (list.items.size() > 0)
			return list.selectedIndex;
		return -1;
	}

	private static void moveSelectionNext(TileMap list) {
		if (list.selectedIndex + 1 < list.items.size()) {
			int lastRow = list.visibleRows - 1;
			int next = list.selectedIndex + 1;
			while (list.firstVisible + lastRow < next)
				list.firstVisible++;
			list.selectedIndex++;
		} else if (list.wrapAround) {
			list.firstVisible = 0;
			list.selectedIndex = 0;
		}
	}

	private static void moveSelectionPrev(TileMap list)
	{
		if (list.selectedIndex - 1 >= 0) {
			list.selectedIndex--;
			while (list.firstVisible > list.selectedIndex)
				list.firstVisible--;
		} else if (list.wrapAround) {
			int lastRow = list.visibleRows - 1;
			int last = list.items.size() - 1;
			if (last > 0) {
				list.firstVisible = last - lastRow;
				if (list.firstVisible < 0)
					list.firstVisible = 0;
				list.selectedIndex = last;
			}
		}
	}

	public static Object getSelectedObject(TileMap list) {
		if (list.events.size() > 0)
			return list.events.elementAt(list.selectedIndex);
		return null;
	}

	public static char[] getSelectedChars(TileMap list) {
		if (list.items.size() > 0)
			return (char[]) list.items.elementAt(list.selectedIndex);
		return null;
	}

	public static Object getListObject(TileMap list, int index) {
		if (list == null || list.events == null || index < 0 || index >= list.events.size())
			return null;
		return list.events.elementAt(index);
	}

	public static char[] getListChars(TileMap list, int index) {
		if (list == null || list.events == null || index < 0 || index >= list.events.size())
			return null;
		return (char[]) list.items.elementAt(index);
	}

	public static void setListObject(TileMap list, Object obj, int index) {
		if (list == null || list.events == null || index < 0 || index >= list.events.size())
			return;
		list.events.setElementAt(obj, index);
	}

	public static void setListChars(TileMap list, char[] entry, int index) {
		if (list == null || list.items == null || index < 0 || index >= list.items.size())
			return;
		if (entry.length > list.rowLength) {
			truncated = new char[list.rowLength];
			System.arraycopy(entry, 0, truncated, 0, list.rowLength - 2);
			truncated[list.rowLength - 2] = '.';
			truncated[list.rowLength - 1] = '.';
			entry = truncated;
			truncated = null;
		}
		list.items.setElementAt(entry, index);
	}

	public static void setTextCapacity(TextLabel me, int capacity) {
		char[] text = me.text;
		// Input fields go through resetInput, so their cursor state is cleared too.
		if (me.type != 2)
			clearText(me);
		else
			resetInput((StyledText) me);
		me.maxChars = capacity;
		me.text = new char[capacity];
		for (int i = 0; i < capacity; i++)
			if (i < text.length)
				me.text[i] = text[i];
			else
				me.text[i] = ' ';
	}

	public static StyledText createInputField(int x, int y, int w, int h, int capacity, BitmapFont font, int cursorColor) {
		StyledText me = new StyledText();
		me.type = 2;
		me.font = font;
		me.x = x;
		me.y = y;
		me.frameWidth = w;
		me.frameHeight = h;		
		me.maxChars = capacity;
		me.autoScroll = false;
		updateTextMetrics(me, font);
		me.text = new char[capacity];
		for (int i = 0; i < capacity; i++) {
			me.text[i] = ' ';
		}
		// An input field starts with one line.
		me.cursorColor = cursorColor;
		me.lineCount = 1;
		setNodeColors(me, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return me;
	}

	public static TextLabel createLabel(int x, int y, String str, BitmapFont font, boolean useFormColors) {
		TextLabel me = new TextLabel();
		me.type = 4;
		me.font = font;
		// useFormColors makes paintForm draw this label with the form's own colours.
		me.useFormColors = useFormColors;
		me.x = x;
		me.y = y;
		layoutText(me, str, false);
		setNodeColors(me, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return me;
	}

	public static TextLabel createStaticLabel(int x, int y, String str, BitmapFont font, boolean transparent) {
		TextLabel me = new TextLabel();
		me.type = 4;
		me.font = font;
		me.useFormColors = false;
		me.x = x;
		me.y = y;
		me.padding = 0;
		me.borderWidth = 0;
		// Not focusable and not selectable, so focus skips it and handleKey ignores it.
		me.focusable = false;
		me.selectable = false;
		layoutText(me, str, false);
		// alpha sets every colour to -1, so paintNodeBox draws neither border nor fill.
		if (transparent)
			setNodeColors(me, -1, -1, -1, -1);
		else
			setNodeColors(me, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);

		return me;
	}

	public static void setTextAndWrap(TextLabel me, String str, boolean alignRight) {
		layoutText(me, str, alignRight);
	}

	public static Widget createChildNode(int x, int y, int w, int h, Widget parent) {
		Widget result = new Widget();
		// Type 7 acts on its parent, which must be a list for UP and DOWN to move its selection.
		result.type = 7;
		result.x = x;
		result.y = y;
		result.frameWidth = w;
		result.frameHeight = h;
		result.parent = parent;
		setNodeColors(result, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return result;
	}

	public static void layoutText(TextLabel me, String str, boolean alignRight) {
		me.type = 4;
		int oldWidth = me.frameWidth;
		int columns = 0;
		int rows = 1;
		if (str == null)
			str = "-";
		int rowLength = 0;
		// The '\n' counts toward its row, so "ab\ncde" measures 3 columns by 2 rows.
		for (int i = 0; i < str.length(); i++) {
			rowLength++;
			if (str.charAt(i) == '\n') {
				if (rowLength > columns)
					columns = rowLength;
				rows++;
				rowLength = 0;
			}
		}
		if (rowLength > columns)
			columns = rowLength;
		me.frameWidth = columns * me.font.charWidth + 2 * me.borderWidth + 2 * me.padding;
		// Width is capped at the banner width, which is 96 until setBannerBounds changes it.
		if (me.frameWidth > bannerWidth)
			me.frameWidth = bannerWidth;
		me.frameHeight = rows * me.font.charHeight + 2 * me.borderWidth + 2 * me.padding;
		updateTextMetrics(me, me.font);
		me.maxChars = str.length();
		me.text = null;
		System.gc();
		me.text = new char[me.maxChars];
		for (int i = 0; i < me.maxChars; i++)
			me.text[i] = ' ';
		me.autoScroll = false;
		me.textLength = 0;
		me.lastColumn = 0;
		me.scrollOffset = 0;
		me.firstVisible = 0;
		me.lineCount = 0;
		appendText(me, str);
		// Word wrapping may add lines beyond the explicit rows, and each adds one character
		// height.
		if (me.lineCount > rows)
			me.frameHeight = me.frameHeight + (me.lineCount - rows) * me.font.charHeight;
		updateTextMetrics(me, me.font);
		// alignRight keeps the right edge in place: growing from 40 to 60 pixels moves x left by 20.
		if (alignRight) {
			if (me.frameWidth == oldWidth)
				return;
			int grown = me.frameWidth - oldWidth;
			me.x = me.x - grown;
		}
	}

	private static int computeTextWidth(TextLabel item) {
		return item.columns * item.font.charWidth + 2 * (item.padding + item.borderWidth);
	}

	public static Container createForm(int x, int y, int w, int h, int numItems) {
		Container me = new Container();
		me.type = 5;
		me.x = x;
		me.y = y;
		me.frameWidth = w;
		me.frameHeight = h;
		me.borderWidth = 0;
		me.padding = 0;
		me.children = new Widget[numItems];
		for (int i = 0; i < me.children.length; i++)
			me.children[i] = null;
		// A form steps back on UP and LEFT and forward on DOWN and RIGHT.
		setNodeKeys(me, Canvas.DOWN, Canvas.UP, Canvas.RIGHT, Canvas.LEFT);
		setNodeColors(me, defaultBorderColor, defaultForeColor, defaultFillColor, defaultFocusFillColor);
		return me;
	}

	public static void clearForm(Container me) {
		if (me.children != null)
			for (int i = 0; i < me.children.length; i++)
				me.children[i] = null;
		// -1 means no child has focus.
		me.focusIndex = -1;

	}

	public static void resizeForm(Container me, int numItems) {
		if (numItems <= 0) {
			clearForm(me);
			return;
		}
		if (me.children != null) {
			Widget[] resized = new Widget[numItems];
			// The first children up to the smaller size are kept, and focus past the new end goes
			// to child 0. A count of zero or less clears the children but keeps the array length.
			int length = me.children.length > numItems ? numItems : me.children.length;
			System.arraycopy(me.children, 0, resized, 0, length);
			me.children = null;
			me.children = resized;
			int focused = getFocusIndex(me);
			if (focused >= numItems)
				setFocusIndex(me, 0);
		}
	}

	private static void layoutFormChildren(Container me) {
		if (me.children == null)
			return;
		// Child positions are absolute. offsetX and offsetY remember the origin last added, which
		// is removed before the new one is added so repeated layouts do not accumulate.
		int originX = me.x + me.borderWidth + me.padding;
		int originY = me.y + me.borderWidth + me.padding;
		int titleBottom = 0;
		if (me.title != null) {
			me.title.x -= me.title.offsetX;
			me.title.y -= me.title.offsetY;
			// Children go below the title, at its relative bottom plus one pixel.
			titleBottom = me.title.y + me.title.frameHeight + 1;
			me.title.offsetX = originX;
			me.title.offsetY = originY;
			me.title.x += originX;
			me.title.y += originY;
			originY += titleBottom;
		}
		for (int i = 0; i < me.children.length; i++) {
			if (me.children[i] != null) {
				me.children[i].x -= me.children[i].offsetX;
				me.children[i].y -= me.children[i].offsetY;
				me.children[i].offsetX = originX;
				me.children[i].offsetY = originY;
				me.children[i].x += originX;
				me.children[i].y += originY;
				// A child is never placed above its content origin.
				if (me.children[i].y < me.children[i].offsetY)
					me.children[i].y = me.children[i].offsetY;
			}
		}
	}

	public static void fitForm(Container me, boolean fitWidth, boolean fitHeight)		
	{
		int maxRight = 0;
		int right = 0;
		int bottom = 0;
		int maxBottom = 0;
		int titleBottom = 0;
		if (me.title != null)
		{
			titleBottom = me.title.y - me.title.offsetY + me.title.frameHeight + 1;
		}
		for (int i = 0; i < me.children.length; i++)
			if (me.children[i] != null) {
				right = me.children[i].x - me.children[i].offsetX + me.children[i].frameWidth;
				bottom = me.children[i].y - me.children[i].offsetY + titleBottom + me.children[i].frameHeight;
				if (right > maxRight)
					maxRight = right;
				if (bottom > maxBottom)
					maxBottom = bottom;
			}
		// Grows the frame to the content plus border and padding; fitWidth and fitHeight also let it
		// shrink to fit. children must not be null.
		right = maxRight + 2 * (me.borderWidth + me.padding);
		bottom = maxBottom + 2 * (me.borderWidth + me.padding);
		if (right > me.frameWidth || fitWidth)
			me.frameWidth = right;
		if (bottom > me.frameHeight || fitHeight)
			me.frameHeight = bottom;
	}

	public static void setFocusIndex(Container me, int index) {
		if (me.children == null)
			return;
		int previous = me.focusIndex;
		// focused marks the child with the focus, which paintNodeBox draws in the focus colours.
		if (me.focusIndex >= 0 && me.focusIndex < me.children.length && me.children[me.focusIndex] != null)
			me.children[me.focusIndex].focused = false;
		// Focus lands only on focusable children, searching around the array. If none is found,
		// focusIndex keeps the requested index with no child marked. Any other out-of-range index
		// restarts at child 0.
		if (index >= 0 && index < me.children.length) {
			me.focusIndex = index;
			if (me.children[me.focusIndex] != null && me.children[me.focusIndex].focusable)
			{
				me.children[me.focusIndex].focused = true;
				return;
			}
			// search forward when moving forward or wrapping from the last to the first child, else backward
			if ((index >= previous) 
				&& !(index == me.children.length - 1 && previous == 0) 
				|| (previous == me.children.length - 1 && index == 0 )) {
				for (int i = 1; i < me.children.length; i++) 
				{
					scratchChild = me.children[(me.focusIndex + i) % me.children.length];
					if (scratchChild != null && scratchChild.focusable)
					{
						scratchChild.focused = true;
						me.focusIndex = (me.focusIndex + i) % me.children.length;
						return;
					}
				}
			}
			else 
			{
				int x = index;
				for (int i = 1; i < me.children.length; i++) 
				{
					if (--x < 0)
						x = me.children.length - 1;
					scratchChild = me.children[x];
					if (scratchChild != null && scratchChild.focusable)
					{
						scratchChild.focused = true;
						me.focusIndex = x;
						return;
					}
				}
			}
		} 		
		else if (index == -1) 
			me.focusIndex = -1;			
		else 			
			setFocusIndex(me, 0);
	}

	public static int getFocusIndex(Container me)
	{
		return me.focusIndex;
	}

	public static void setFormChild(Container me,
							Widget item, int index)	
	{
		if (me.children == null)		
			return;
		int titleBottom;
		titleBottom = 0;		
		if (index < me.children.length && index >= 0) {
			me.children[index] = item;
			if (item != null) {
				// formIndex records the slot, which handleFormKey uses to find a neighbour again.
				me.children[index].formIndex = index;
				if (me.title != null)
					titleBottom = me.title.y - me.title.offsetY + me.title.frameHeight + 1;
				int inset = me.borderWidth + me.padding;
				item.x -= item.offsetX;
				item.y -= item.offsetY;
				item.offsetX = me.x + inset;
				item.offsetY = me.y + inset + titleBottom;
				item.x += item.offsetX;
				item.y += item.offsetY;
			}			
		}
		// Replacing the focused child marks the new one or moves focus on.
		if (index >= 0 && index == getFocusIndex(me))
			setFocusIndex(me, index);
	}

	public static void setFormTitle(Container me, String str, BitmapFont font, int y) {
		int width = font.charWidth * str.length();
		int height = font.charHeight + 2;
		if (width > me.frameWidth) {
			// A title wider than the form is cut to fit with "..". This needs room for at least
			// two characters, or substring throws.
			int columns = (me.frameWidth - 2 * me.padding - 2 * me.borderWidth) / font.charWidth;				
			str = str.substring(0, columns - 2) + "..";
			width = font.charWidth * str.length();
		}
		int x = (me.frameWidth - 2 * (me.borderWidth + me.padding)) / 2 - width / 2;
		if (me.title == null) {
			me.title = createTextItem(x, y, width, height, str, str.length(), font, true);
			setNodeColors(me.title, -1, -1, -1, -1);	
		} 
		else 		
		{
			clearText(me.title);
			me.title.maxChars = str.length();
			me.title.text = null;
			System.gc();
			me.title.text = new char[str.length()];
			me.title.frameWidth = width;
			me.title.frameHeight = height;
			setNodePosition(me.title, x, y);
		}
		layoutNode(me.title, 0, 0);
		setTextValue(me.title, str);
		// Zero offsets make the title's current position count as its relative position in
		// layoutFormChildren.
		me.title.offsetX = 0;
		me.title.offsetY = 0;
		layoutFormChildren(me);
	}

	/**
	 * Returns the first child whose press flag was set by this key and clears that flag. Every
	 * child must be a TextLabel.
	 */
	public static int findPressedItem(Container me, int action, int keyCode) {

		if (handleFormKey(me, action, keyCode)) {
			for (int i = 0; i < me.children.length; i++)
				if (me.children[i] != null)
					if (takePressed((TextLabel) me.children[i]))
						return i;

		}
		return -1;
	}

	public static Container createButtonForm(int x,
							int y,
							int border,
							int padding,
							int itemSpace,
							int numItems,
							BitmapFont font)
	{
		Container me;
		// The frame is square, 2*(border+padding) on each side. Items are added with setItemText.
		me = createForm(x, y, font.charWidth, 2 * (padding + border), numItems);
		me.frameWidth = 2 * (border + padding);
		me.frameHeight = 2 * (border + padding);
		layoutNode(me, border, padding);
		me.font = font;
		me.spacing = itemSpace;
		return me;
	}

	public static void setItemText(Container me, String str, int index, boolean left, boolean up)
	{
		if (me == null || me.children == null || me.font == null)
			return;
		if (index >= me.children.length || index < 0)
			return;
		boolean moved = false;
		boolean changedSize = false;		
		// Rows stack by the visible items before this one. charHeight 8 and spacing 4 give 12
		// pixels a row, so the third such item sits 24 pixels down.
		int rowHeight = me.font.charHeight + me.spacing;
		int row = 0;
		for (int i = 0; i < index; i++)
			if (me.children[i] != null && me.children[i].visible)
				row++;
		int top = row * rowHeight;

		TextLabel label = null;
		if (me.children[index] == null) {
			label = createLabel(0, top, str, me.font, false);
			layoutNode(label, 0, me.spacing / 2);
			setFormChild(me, label, index);
			changedSize = true;
		} else {
			label = (TextLabel) me.children[index];
			if (str != null)
				layoutText(label, str, false);
			else
				label.frameWidth = computeTextWidth(label);
			label.y = me.y + top + me.borderWidth + me.padding;
			if (!label.visible) {
				label.visible = true;
				label.focusable = true;
				label.selectable = true;
				changedSize = true;
			}
		}
		// A new row grows the form by one row and pushes later children down. up moves the form up
		// so its bottom edge stays in place.
		if (changedSize) {
			me.frameHeight = me.frameHeight + rowHeight;
			for (int i = index + 1; i < me.children.length; i++)				
				if (me.children[i] != null)
					me.children[i].y = me.children[i].y + rowHeight;

			if (up) {					
				me.y = me.y - rowHeight;			
				moved = true;
			}

		}
		int innerWidth = me.frameWidth - 2 * (me.borderWidth + me.padding);
		// A wider item widens the form and every visible item, and left moves the form so its
		// right edge stays in place. A narrower item is stretched to the inner width.
		if (innerWidth < label.frameWidth) {						
			me.frameWidth = label.frameWidth + 2 * (me.borderWidth + me.padding);
			for (int i = 0; i < me.children.length; i++)
				if (me.children[i] != null && me.children[i].visible)
					me.children[i].frameWidth = label.frameWidth;
			if (left) {
				me.x -= label.frameWidth - innerWidth;
				moved = true;
			}
		} 
		else if (innerWidth > label.frameWidth)
			label.frameWidth = innerWidth;
		if (moved)				
			layoutFormChildren(me);		
	}

	public static void updateItem(Container me, int index, boolean left, boolean up)
	{
		if (me == null || me.children == null || me.font == null)
			return;
		if (index >= me.children.length || index < 0)
			return;
		boolean moved = false;		
		if (me.children[index] == null || !me.children[index].visible)
			return;
		// Hiding an item shrinks the form to the widest remaining visible item, at least one
		// pixel, and removes one row.
		int widest = 1;
		int width = 0;
		for (int i = 0; i < me.children.length; i++)
			if (me.children[i] != null && me.children[i].visible && i != index)
			{
				width = computeTextWidth((TextLabel) me.children[i]);
				if (widest < width)
					widest = width;
			}
		width = widest + 2 * (me.padding + me.borderWidth);
		if (width < me.frameWidth) {
			if (left) {		
				me.x += me.frameWidth - width;
				moved = true;
			}
			me.frameWidth = width;
			for (int i = 0; i < me.children.length; i++)			
				if (me.children[i] != null && me.visible) {
					if (i != index) {
						me.children[i].frameWidth = widest;								
					}
				}
		}
		int rowHeight = me.font.charHeight + me.spacing;
		me.frameHeight = me.frameHeight - rowHeight;
		for (int i = index + 1; i < me.children.length; i++) {			
			if (me.children[i] != null) {
				me.children[i].y = me.children[i].y - rowHeight;

				if (me.children[i].offsetY > me.children[i].y)
					me.children[i].y = me.children[i].offsetY;
			}
		}
		// up moves the form down so its bottom edge stays in place.
		if (up) {		
			me.y += rowHeight;		
			moved = true;		
		}
		me.children[index].focusable = false;
		me.children[index].selectable = false;
		me.children[index].visible = false;
		if (moved)
			layoutFormChildren(me);		
	}

	public static void updateAllItems(Container me, boolean left, boolean up)
	{
		if (me == null || me.children == null) 
			return;
		for (int i = 0; i < me.children.length; i++)
			updateItem(me, i, left, up);
	}
	
	public static void setNodePosition(Widget me, int x, int y) 
	{
		me.x = x;
		me.y = y;					
		// A form's children hold absolute positions, so they are laid out again after every move.
		if (me.type == 5)
			layoutFormChildren((Container) me);
	}

	public static void layoutNode(Widget me, int border, int padding) {

		// The border width is clamped to 0..frameWidth/2, and the inner padding to what the border
		// leaves. With frameWidth 20, border 15 gives 10, and then any padding gives 0.
		me.borderWidth = border < 0 ? 0 : border > me.frameWidth / 2 && border > me.frameWidth / 2 ? me.frameWidth / 2
								: border > me.frameWidth ? me.frameWidth / 2 : border;

		me.padding = padding < 0 ? 0 : padding > me.frameWidth - 2 * me.borderWidth && padding > me.frameWidth - 2 * me.borderWidth ? me.frameWidth
								- 2 * me.borderWidth : padding > me.frameWidth ? me.frameWidth - 2 * me.borderWidth : padding;
		if (me.type == 1 || me.type == 2)
		{
			// Reflowing resets scrolling, so the offset of the old first visible character is kept
			// and scrolled back to.
			int firstVisible = ((TextLabel) me).firstVisible;
			updateTextMetrics((TextLabel) me, ((TextLabel) me).font);						
			char[] oldText;
			if ((oldText = copyText((TextLabel) me)) != null) {
				setTextChars((TextLabel) me, oldText);
				scrollToChar((TextLabel) me, firstVisible);
			}
		} 											
		else if (me.type == 4) 
		{
			// The column count stays the same while the new border and padding change the frame
			// around it.
			me.frameWidth = ((TextLabel) me).columns
							* ((TextLabel) me).font.charWidth
							+ 2 * me.borderWidth
							+ 2 * me.padding;				
			me.frameHeight = ((TextLabel) me).font.charHeight + 2 * me.borderWidth + 2 * me.padding;
			updateTextMetrics((TextLabel) me, ((TextLabel) me).font);			
		}
		else if (me.type == 5)			
		{								
			layoutFormChildren((Container) me);
		}
		else if (me.type == 6)
		{
			relayoutList((TileMap)me, ((TileMap)me).font);
			selectListItem((TileMap)me, ((TileMap)me).selectedIndex);			
		}
	}

	/**
	 * borderColor is the border and fillColor the fill of an unfocused node; foreColor and
	 * focusFillColor do the same for the focused node. A value of -1 skips that part.
	 */
	public static void setNodeColors(Widget me, int borderColor, int foreColor, int fillColor, int focusFillColor) 
	{
		me.borderColor = borderColor;
		me.foreColor = foreColor;
		me.fillColor = fillColor;
		me.focusFillColor = focusFillColor;
	}

	public static void centerNodeX(Widget me, int containerX, int containerWidth)
	{
		me.x = containerX + containerWidth / 2 - me.frameWidth / 2;

		if (me.type == 5)
			layoutFormChildren((Container) me);
	}

	public static void centerNodeXY(Widget me, int containerX, int containerY, int containerWidth, int containerHeight) 
	{
		me.x = containerX + (containerWidth - me.frameWidth) / 2;
		me.y = containerY + (containerHeight - me.frameHeight) / 2;
		if (me.type == 5)
			layoutFormChildren((Container) me);			
	}
		
	private static void saveNodeState(Widget widget) {
		savedBorderColor = widget.borderColor;
		savedForeColor = widget.foreColor;
		savedFillColor = widget.fillColor;
		savedFocusFillColor = widget.focusFillColor;
	}

	private static void restoreNodeState(Widget widget) {
		widget.borderColor = savedBorderColor;
		widget.foreColor = savedForeColor;
		widget.fillColor = savedFillColor;
		widget.focusFillColor = savedFocusFillColor;
	}

	public static void initGlyphTable()
	{
		glyphTable = new char[11][];
		glyphTable[0] = new char[7];
		glyphTable[1] = new char[2];
		glyphTable[2] = new char[5];
		int length = 4;
		// Rows 3 to 5 get 4 characters and rows 6 to 9 get 5, because index grows after row 5.
		// These lengths must match the assignments below.
		for (int i = 3; i < glyphTable.length - 1; i++) {
			glyphTable[i] = new char[length];
			if (i == 5)
				length++;
		}
		// Row 10 serves '#'.
		glyphTable[glyphTable.length - 1] = new char[14];
		
		glyphTable[1][0] = ' ';
		glyphTable[1][1] = '1';

		glyphTable[2][0] = 'a';
		glyphTable[2][1] = 'b';
		glyphTable[2][2] = 'c';
		glyphTable[2][3] = '2';
		glyphTable[2][4] = 'ä';

		glyphTable[3][0] = 'd';
		glyphTable[3][1] = 'e';
		glyphTable[3][2] = 'f';
		glyphTable[3][3] = '3';

		glyphTable[4][0] = 'g';
		glyphTable[4][1] = 'h';
		glyphTable[4][2] = 'i';
		glyphTable[4][3] = '4';

		glyphTable[5][0] = 'j';
		glyphTable[5][1] = 'k';
		glyphTable[5][2] = 'l';
		glyphTable[5][3] = '5';

		glyphTable[6][0] = 'm';
		glyphTable[6][1] = 'n';
		glyphTable[6][2] = 'o';
		glyphTable[6][3] = '6';
		glyphTable[6][4] = 'ö';

		glyphTable[7][0] = 'p';
		glyphTable[7][1] = 'q';
		glyphTable[7][2] = 'r';
		glyphTable[7][3] = 's';
		glyphTable[7][4] = '7';

		glyphTable[8][0] = 't';
		glyphTable[8][1] = 'u';
		glyphTable[8][2] = 'v';
		glyphTable[8][3] = '8';
		glyphTable[8][4] = 'ü';

		glyphTable[9][0] = 'w';
		glyphTable[9][1] = 'x';
		glyphTable[9][2] = 'y';
		glyphTable[9][3] = 'z';
		glyphTable[9][4] = '9';

		glyphTable[0][0] = ' ';
		glyphTable[0][1] = '0';
		glyphTable[0][2] = '?';
		glyphTable[0][3] = '!';
		glyphTable[0][4] = '.';
		glyphTable[0][5] = ',';
		glyphTable[0][6] = '\'';

		glyphTable[10][0] = ':';
		glyphTable[10][1] = ';';
		glyphTable[10][2] = '-';
		glyphTable[10][3] = '(';
		glyphTable[10][4] = ')';
		glyphTable[10][5] = '+';
		glyphTable[10][6] = '_';
		glyphTable[10][7] = '*';
		glyphTable[10][8] = '/';								
		glyphTable[10][9] = '\\';
		glyphTable[10][10] = '#';
		glyphTable[10][11] = '@';
		glyphTable[10][12] = '[';
		glyphTable[10][13] = ']';	
	}
			
	/**
	 * Returns whether the key was used; unselectable widgets take none.
	 */
	public static boolean handleKey(Widget me, int action, int keyCode) {
		if (!me.selectable)			
			return false;
		switch (me.type) {
			case 0 :			
				return false;
			case 1 :
				return handleTextKey((TextLabel) me, action, keyCode);
			case 2 :				
				return handleInputKey((StyledText) me, action, keyCode);
			case 4 :
				return handleLabelKey((TextLabel) me, action, keyCode);
			case 5 :				
				return handleFormKey((Container) me, action, keyCode);
			case 6 :	
				return handleListKey((TileMap) me, action, keyCode);
			case 7 :
				return handleMarkerKey(me, action);
		}
		return false;
	}

	public static boolean handleFormKey(Container me, int action, int keyCode) {
		int focus;
		if ((focus = getFocusIndex(me)) != -1 && me.children != null) {			

			boolean used = false;
			scratchChild = me.children[focus];
			if (scratchChild != null) {
				// A key matching one of the focused child's direction codes moves focus to that
				// neighbour, but only if the neighbour is focusable and still stored at its formIndex.
				if (action == scratchChild.leftKey) {
					if (scratchChild.left != null && scratchChild.left.focusable && scratchChild.left.formIndex < me.children.length) {
						targetIndex = scratchChild.left.formIndex;
						if (me.children[targetIndex] != null)
							if (me.children[targetIndex].equals(scratchChild.left)) {
								setFocusIndex(me, targetIndex);
								used = true;
							}
					}
				}
				else if (action == scratchChild.rightKey) 
				{
					if (scratchChild.right != null && scratchChild.right.focusable && scratchChild.right.formIndex < me.children.length) {
						targetIndex = scratchChild.right.formIndex;
						if (me.children[targetIndex] != null)
							if (me.children[targetIndex].equals(scratchChild.right)) {
								setFocusIndex(me, targetIndex);
								used = true;
							}
					}
				} 
				else if (action == scratchChild.downKey)
				{
					if (scratchChild.down != null && scratchChild.down.focusable && scratchChild.down.formIndex < me.children.length) 
					{					
						targetIndex = scratchChild.down.formIndex;
						if (me.children[targetIndex] != null)
							if (me.children[targetIndex].equals(scratchChild.down)) {
								setFocusIndex(me, targetIndex);
								used = true;
							}
					}
				}
				else if (action == scratchChild.upKey) 
				{
					if (scratchChild.up != null && scratchChild.up.focusable && scratchChild.up.formIndex < me.children.length) {
						targetIndex = scratchChild.up.formIndex;
						if (me.children[targetIndex] != null)
							if (me.children[targetIndex].equals(scratchChild.up)) {
								setFocusIndex(me, targetIndex);
								used = true;
							}
					}
				} 

				// Otherwise the focused child gets the key.
				if (!used)
					used = handleKey(scratchChild, action, keyCode);
			}		
			// Then every child that is not focusable but selectable is offered the key.
			if (!used)
				for (targetIndex = 0; targetIndex < me.children.length; targetIndex++)
					if (me.children[targetIndex] != null && !me.children[targetIndex].focusable && me.children[targetIndex].selectable)									
						used = handleKey(me.children[targetIndex], action, keyCode) || used;			

			// Keys still unused step focus back or forward, wrapping around.
			if (!used) {			
				if (action == me.downKey || action == me.upKey) {
					if ((focus - 1) < 0)
						setFocusIndex(me, me.children.length - 1);
					else
						setFocusIndex(me, getFocusIndex(me) - 1);
				} 
				else if (action == me.leftKey || action == me.rightKey) {
					if (focus + 1 >= me.children.length)
						setFocusIndex(me, 0);
					else
						setFocusIndex(me, getFocusIndex(me) + 1);
				} 
				else
					used = false;
			}
			scratchChild = null;
			return used;					
		}
		return false;
	}

	private static boolean handleTextKey(TextLabel me, int action, int keyCode) {
		boolean used = true;
		// Compared as characters: '2' scrolls up a line and '5' scrolls down.
		switch (keyCode) {
			case '2' :			
				scrollUp(me, 1);
				break;			
			case '5' :				
				scrollDown(me, 1);
				break;
			default :
				used = false;
		}
		return used;
	}		

	private static boolean handleInputKey(StyledText me, int action, int keyCode) {
		boolean used = true;
		int stop = 0;
		if (!me.focusable)
			return false;
		// numeric mode: digit keys enter their digit directly
		if (me.numeric) {
			// A digit is inserted at the cursor, shifting the rest right while there is room.
			if (keyCode >= '0' && keyCode <= '9') {
				if (me.textLength < me.maxChars) {
					me.textLength++;
					stop = me.cursor;
					for (int i = me.textLength - 1; i > stop; i--)
						me.text[i] = me.text[i - 1];
					me.text[me.cursor] = ' ';
				}

				me.text[me.cursor] = (char) keyCode;
				if (me.textLength == me.cursor)
					me.textLength++;
				moveCursorRight(me);
			} 
			else if (keyCode == '*' || keyCode == -8) {
				if (me.cursor == 0 && me.textLength == 1) {			
					me.text[me.cursor] = ' ';
					if (me.cursor == me.textLength - 1 && me.textLength > 0)
						me.textLength--;
				}
				else if (me.cursor != 0) {
					stop = me.textLength - 1;
					for (int i = me.cursor - 1; i < stop; i++)
						me.text[i] = me.text[i + 1];
					me.text[stop] = ' ';
					me.textLength--;					
					me.cursor--;
					adjustCursorLine(me, me.cursor + 1);
				}
			}	
			else 
				switch (action) {						
					// The cursor never moves past the end of the text.
					case Canvas.LEFT :						
						if (me.cursor - 1 >= 0) {
							me.cursor--;
							adjustCursorLine(me, me.cursor + 1);
						}
						break;					
					case Canvas.RIGHT :						
						if (me.cursor + 1 <= me.textLength)
							moveCursorRight(me);
						break;					
					default :
						used = false;
				}
			return used;
		}
		if (glyphTable == null)
			return false;

		// multi-tap: pressing the same key again within the window cycles its characters
		if (System.currentTimeMillis() - StyledText.lastTap < 900)
		{									
			// A different key ends the cycle. If the previous character is still pending and the
			// new key is a digit or '#', the cursor first moves past it so the new one goes in the
			// next cell.
			if (me.lastKey == keyCode) 
				me.tapCount = me.tapCount + 1;
			else 
			{
				me.tapCount = 0;
				if (me.pending && ((keyCode >= '0' && keyCode <= '9') || keyCode == '#'))
					moveCursorRight(me);
			}
		}
		else 
		{
			me.tapCount = 0;	
			me.typing = false;
		}

		// lastKey keeps the last key, so the next tap can tell a repeat and paintInputHelp
		// can pick the row to show.
		me.lastKey = keyCode;
		if (keyCode != '*' && ((keyCode >= '0' && keyCode <= '9') || keyCode == '#'))
		{
			StyledText.lastTap = System.currentTimeMillis();			
			me.pending = true;
			me.typing = true;
			me.cursorShown = true;
			StyledText.lastBlink = StyledText.lastTap;
			// Only the first tap of a cycle opens a new cell by shifting the text right; later
			// taps overwrite that cell. A full buffer is never grown, so a tap then overwrites the
			// character under the cursor.
			if (me.tapCount == 0 && me.textLength < me.maxChars) {
				me.textLength++;
				stop = me.cursor;
				for (int i = me.textLength - 1; i > stop; i--) 
					me.text[i] = me.text[i - 1];
				me.text[me.cursor] = ' ';
			}
			// The character is picked by tap count modulo the row length. Pressing '7' three times
			// within 900 ms gives tapCount 2 and 'r'; a sixth press wraps back to 'p'.
			if (keyCode != '#')
				me.text[me.cursor] = glyphTable[keyCode - '0'][me.tapCount % glyphTable[keyCode - '0'].length];
			else
				me.text[me.cursor] = glyphTable[glyphTable.length - 1][me.tapCount % glyphTable[glyphTable.length - 1].length];
			if (me.textLength == me.cursor)
				me.textLength++;					
		} 
		else if (keyCode == '*' || keyCode == -8)
		{
			// With nothing pending, '*' deletes the character before the cursor. Otherwise, and
			// also for a lone character at position 0, the cell under the cursor is blanked and
			// the length shrinks if it was the last.
			if (!me.pending && (me.cursor != 0 || me.textLength != 1)) {
				if (me.cursor != 0) 
				{
					stop = me.textLength - 1;
					for (int i = me.cursor - 1; i < stop; i++)						
						me.text[i] = me.text[i + 1];
					me.text[stop] = ' ';
					me.textLength--;
					me.cursor--;
					adjustCursorLine(me, me.cursor + 1);
				}
			}
			else {				
				me.text[me.cursor] = ' ';
				if (me.cursor == me.textLength - 1 && me.textLength > 0)
					me.textLength--;
			}
			me.pending = false;
		} 
		else 
			switch (action) 
			{
				case Canvas.LEFT :							
					if (me.cursor - 1 >= 0) {
						me.cursor--;
						adjustCursorLine(me, me.cursor + 1);
					}
					break;
				case Canvas.RIGHT :							
					if (me.cursor + 1 <= me.textLength)
						moveCursorRight(me);
					break;
				default :
					used = false;
			}				
		return used;
	}	

	private static boolean handleLabelKey(TextLabel me, int action, int keyCode)
	{
		boolean used = true;		
		switch (action) 
		{
			// FIRE or the defaultKey code presses the label.
			case Canvas.FIRE :
				me.pressed = true;
				break;
			default :
				used = false;
		}
		if (keyCode == Widget.defaultKey) {
			me.pressed = true;
			used = true;
		}
		return used;	
	}
	
	private static boolean handleMarkerKey(Widget me, int action) {

		boolean used = true;		

		switch (action) 
		{			
			case Canvas.UP :
				if (me.parent.type == 6)
					moveSelectionPrev((TileMap) me.parent);
				break;
			case Canvas.DOWN :
				if (me.parent.type == 6)
					moveSelectionNext((TileMap) me.parent);
				break;
			default :
				used = false;
		}
		
		return used;

	}

	private static boolean handleListKey(TileMap me, int action, int keyCode)
	{
		boolean used = true;
		switch (action) 
		{
			case Canvas.UP :
				moveSelectionPrev(me);
				break;
			
			case Canvas.DOWN :
				moveSelectionNext(me);
				break;		
			default :
				used = false;
		}
		
		// The defaultKey code is consumed without action.
		if (keyCode == Widget.defaultKey)
			used = true;		
		return used;
	}


	public static void setTextValue(TextLabel me, String value) 
	{		
		clearText(me);
		appendChars(me, value.toCharArray());
	}

	public static void setTextChars(TextLabel me, char[] value) {
		clearText(me);
		appendChars(me, value);
	}

	public static void appendText(TextLabel me, String value) {
		if (value == null || value.length() <= 0)
			return;

		appendChars(me, value.toCharArray());
	}

	public static void appendChars(TextLabel me, char[] value)
	{
		boolean dropped = false;
		if (value == null || value.length <= 0)
			return;
		// column of the last space on the current line, -1 if none
		int lastSpace = -1;
		// position of the last line break inserted by word wrapping
		int breakPos = -1;
		int count;
		if (value.length > me.maxChars)
			count = me.maxChars;
		else
			count = value.length;
		
		if (count > 0) {
			// room is what is left after the append. A negative value is the number of characters
			// to drop from the front.
			int room = me.maxChars - me.textLength - count;
			if (room < 0)
			{
				// not enough room: drop text from the front, up to a word boundary, and rewrap the rest
				int drop = room * -1;
				// noWordWrap turns off word wrapping, both when cutting to a word boundary here
				// and when rewrapping below.
				if (!me.noWordWrap)
					for (; drop < me.text.length && me.text[drop] != ' ' && me.text[drop] != '\n'
							&& me.text[drop - 1] != ' ' && me.text[drop - 1] != '\n'; drop++)
						;
				dropped = true;
				int column = 0;
				me.lineCount = 1;
				// The kept text is shifted to the front and rewrapped from scratch, so lineCount
				// and the inserted line breaks are rebuilt rather than adjusted.
				for (int i = 0; i < me.textLength - drop && i + drop < me.text.length; i++) 
				{
					me.text[i] = me.text[i + drop];

					column++;
					if (!me.noWordWrap) {
						if (me.text[i] == ' ')
							lastSpace = column;
								
						if (column == me.columns
								&& i + 1 < me.text.length
								&& me.text[i] != ' '
								&& me.text[i] != '\n'
								&& me.text[i + 1] != ' '
								&& me.text[i + 1] != '\n' 
								&& lastSpace > 0) 
						{
							column = me.columns - lastSpace;
							me.text[i - column] = '\n';
							me.lineCount++;
							lastSpace = -1;							
						}
					}
					if (me.text[i] == '\n'
							|| column == me.columns + 1) {
						me.lineCount++;
						lastSpace = -1;
						if (me.text[i] == '\n'
								&& column == me.columns + 1) {
							column = 0;
							me.lineCount++;
						} else if (me.text[i] != '\n')
							column = 1;
						else
							column = 0;
					}
				}
				me.textLength = me.textLength - drop;
		
				// Ending right after a break leaves no column count, so it is taken from the last
				// line and the extra line counted for it is removed.
				if (column == 0) {
					column = lineLength(me, me.textLength - 1);
					me.lineCount--;									
				}
				me.lastColumn = column;
			}
			int column = me.lastColumn;

			if (me.lineCount <= 0)
				me.lineCount = 1;

			// Each appended character advances the column. When a word would cross the last column
			// and a space was seen on this line, that space becomes '\n'. With 5 columns,
			// appending "ab cde" turns the space at column 3 into '\n' and leaves "cd" as two
			// columns of the new line.
			for (int i = 0; i < count && i < value.length
					&& me.textLength + i < me.maxChars; i++) {
				column++;							
				me.text[me.textLength + i] = value[i];
				if (!me.noWordWrap) 
				{
					if (value[i] == ' ')
						lastSpace = column;
					if (column == me.columns					
							&& me.textLength + i + 1 < me.text.length
							&& value[i] != ' '
							&& value[i] != '\n'
							&& i + 1 < value.length
							&& value[i + 1] != ' '
							&& value[i + 1] != '\n' 
							&& lastSpace > 0) {
						column = me.columns - lastSpace;								
						breakPos = me.textLength + i - column;
						me.text[breakPos] = '\n';
						me.lineCount++;
						lastSpace = -1;
					}							
				}
				// A line also ends when the column passes the last one, or when the previous
				// character is a '\n' that word wrapping did not just insert. lineCount counts
				// lines and lastColumn keeps the column on the last one.
				if (column == me.columns + 1
						|| me.textLength + i - 1 >= 0 && breakPos != me.textLength + i - 1
						&& me.text[me.textLength + i - 1] == '\n') {
					me.lineCount++;
					column = 1;
					lastSpace = -1;								
				}						
			}
			me.lastColumn = column;
			me.textLength = me.textLength + count;					
		}													
		// After dropping text the old scroll position points into moved text, so the view restarts
		// at the top.
		if (dropped)
		{
			me.firstVisible = 0;
			me.scrollOffset = 0;			
		}
				
		if (me.autoScroll)
			scrollToCursor(me);
	}
		
	private static void scrollToCursor(TextLabel me)
	{
		int below;
		// Scrolls the last line into view: 10 lines, top line 2 and 5 visible rows scroll down 3.
		if ((below = me.lineCount - me.scrollOffset - me.visibleRows) > 0)
			scrollDown(me, below);
	}
		
	private static void scrollToChar(TextLabel me, int index)
	{
		me.scrollOffset = 0;
		me.firstVisible = 0;
		
		// Scrolls again from the top to the line holding index, stepping back one line if it
		// went past.
		while(me.firstVisible < index && me.scrollOffset < me.lineCount - 1)
			scrollDown(me, 1);
	
		if(me.firstVisible > index && me.scrollOffset > 0)									
			scrollUp(me, 1);
		
	}

	/**
	 * firstVisible is the index of the first visible character and scrollOffset its line. Each step
	 * moves past one line, which ends at '\n' or after columns characters, and never past the last
	 * line.
	 */
	private static void scrollDown(TextLabel me, int lines) {
		int steps = me.lineCount - me.scrollOffset - 1;	
		if (lines < steps)
			steps = lines;
		
		int length = 1;					
		int lineStart = me.firstVisible;		
		while (steps > 0 && me.firstVisible >= 0
						&& lineStart + length <= me.textLength
						&& lineStart + length - 1 < me.text.length) 
		{
			if (me.text[lineStart + length - 1] == '\n'
							|| length == me.columns) 
			{
				me.firstVisible = lineStart + length;				
				me.scrollOffset++;
				lineStart = lineStart + length;			
				steps--;
				length = 1;
			} 
			else				
				length++;
		}
	}

	/**
	 * Moves the top of the view back by up to the given number of lines, stopping at the start of
	 * the text.
	 */
	private static void scrollUp(TextLabel me, int lines)
	{
		int steps = me.scrollOffset;		
		if (lines < steps)
			steps = lines;				
		if (steps <= 0)
			return;
		if (me.firstVisible <= 0)
			return;
		int back = 1;			
		me.firstVisible--;
		if (me.firstVisible == 0)
			me.scrollOffset = 0;			
		int last = me.firstVisible;
		boolean done = false;
		while (!done)
		{
			int width = me.columns;
			done = true;
			while (steps > 0 && me.firstVisible > 0)
			{
				if (last - back > 0 && me.text[last] == '\n' && back == 1)										
					width = lineLength(me, last - 1);
				if (last - back < 0) {
					me.firstVisible = 0;
					me.scrollOffset = 0;
					continue;
				}
				if (me.text[last - back] != '\n' && back != width) {
					back++;
					continue;
				}
				me.firstVisible = last - back + 1;
				me.scrollOffset--;						
				last -= back;
				steps--;
				back = 1;
				// restart with a full line width for the next line
				done = false;
				break;						
			}
		}
	}

	/**
	 * Returns the length of the displayed line holding fromPos. With 8 columns and "hello
	 * world", position 8 lies on the second row and gives 3. A '\n' counts as a line of 1, and
	 * positions outside the text give 0.
	 */
	private static int lineLength(TextLabel me, int fromPos) {
		if (fromPos < 0 || fromPos >= me.textLength || fromPos >= me.text.length)
			return 0;
		if (me.text[fromPos] == '\n')
			return 1;

		int length = 0;
		int before = 0;
		for (int i = fromPos - 1; i >= 0; i--) {
			if (me.text[i] == '\n')
				break;
			before++;
		}

		length = before % me.columns;
		length++;
		for (int i = fromPos; i + 1 < me.textLength
						&& me.text[i] != '\n'
						&& length < me.columns; i++)			
			length++;

		return length;
	}
	
	public static void clearText(TextLabel me)
	{
		if(me.type==2)
		{		
			resetInput((StyledText) me);
			return;
		}
		
		if(me.text!=null)
			for(int i=0;i<me.textLength;i++)
				if(i<me.text.length)
					me.text[i]=' ';
		me.textLength=0;
		me.lastColumn=0;			
		me.scrollOffset=0;
		me.firstVisible=0;
		me.lineCount=0;
	}

	/**
	 * Commits a pending multi-tap character; clearing lastTap ends the tap window. The cursor
	 * stops at the last cell.
	 */
	private static void moveCursorRight(StyledText me)
	{		
		me.pending = false;
		me.typing = false;
		if (me.maxChars == me.cursor + 1)
			return;
		me.cursor++;						
		if (me.textLength < me.cursor)
			me.textLength++;
		StyledText.lastTap = 0;
		adjustCursorLine(me, me.cursor - 1);
	}
		
	/**
	 * cursorRow is the cursor's row. With 8 columns, moving from 7 to 8 goes down a row and 8 to 7
	 * goes up one. The view then scrolls one line to keep that row visible.
	 */
	private static void adjustCursorLine(StyledText me, int oldCursor)
	{		
		if (me.cursor < oldCursor) 
		{
			if (oldCursor % me.columns == 0 && me.cursor != 0)			
				me.cursorRow--;
		}			
		else if (me.cursor % me.columns == 0)
		{
			me.cursorRow++;
			// Reaching a row past the last one counts it as a new line.
			if (me.cursorRow > me.lineCount - 1)
				me.lineCount++;
		}

		if (me.cursorRow - me.scrollOffset >= me.visibleRows)
			scrollDown(me, 1);
		else if (me.cursorRow < me.scrollOffset)
			scrollUp(me, 1);
	}

	public static void moveCursorLineStart(StyledText me) {
		me.pending = false;
		me.typing = false;	
		// The start of the cursor's row: the index less its column, as paintCursor counts it.
		me.cursor = me.cursor - me.cursor % me.columns;
	}

	public static void moveCursorEnd(StyledText me)
	{
		me.cursor = me.textLength;
		// A full buffer keeps the cursor on the last cell.
		if (me.cursor == me.maxChars && me.cursor > 0)
			me.cursor = me.maxChars - 1;
		me.cursorRow = me.cursor / me.columns;
		scrollToCursor(me);
	}
	
	public static char[] getInputChars(StyledText me) 
	{
		// Returns null when the field is empty, otherwise a new array of the entered characters.
		char[] chars = null;
		if (me.textLength > 0) 
		{
			chars = new char[me.textLength];
			for (int i = 0; i < me.textLength; i++)
				chars[i] = me.text[i];
		}
		return chars;
	}
	
	private static char[] copyText(TextLabel me) {
		char[] chars = null;
		if (me.textLength > 0) {
			chars = new char[me.textLength];
			for (int i = 0; i < me.textLength; i++)
				chars[i] = me.text[i];
		}
		return chars;
	}
	
	public static void resetInput(StyledText me) {
		for (int i = 0; i < me.textLength; i++)
			me.text[i] = ' ';
	
		me.cursor = 0;
		me.textLength = 0;
		me.cursorRow = 0;
		me.pending = false;
		me.lastColumn = 0;
		me.scrollOffset = 0;
		me.firstVisible = 0;
		me.lineCount = 0;
	}

	public static void paintGauge(Graphics g, Widget node, int stage, int amount)
	{
		// paintNode saves and restores on its own before this save, so the two uses of the slot do
		// not overlap.
		paintNode(g, node, true);
		saveGraphicsState(g);
		g.setClip(node.x, node.y, node.frameWidth, node.frameHeight);
		g.setColor(node.foreColor);
		// Bar width is the inner width scaled by stage over amount: inner 50, stage 3 and amount 4
		// give 37 pixels.
		if (stage > 0 && amount > 0)
			g.fillRect(node.x + node.borderWidth, node.y + node.borderWidth,
									(node.frameWidth - 2 * node.borderWidth) * stage / amount,
							node.frameHeight - 2 * node.borderWidth);
		restoreGraphicsState(g);
	}

	public static void paintNode(Graphics g, Widget node, boolean save) {
		// Nodes that are not visible are not drawn at all.
		if (g == null || !node.visible)
			return;
	
		if (save)
			saveGraphicsState(g);
	
		// A label with a cached image draws that image instead of its box and text.
		if (node.type == 4 && ((TextLabel) node).cachedImage != null)
		{
			g.setClip(node.x, node.y, node.frameWidth, node.frameHeight);
			g.drawImage(((TextLabel) node).cachedImage, node.x, node.y, Graphics.TOP | Graphics.LEFT);
		}
		else {
	
			paintNodeBox(g, node);

			switch (node.type) {

			case 1 :
				paintText(g, (TextLabel) node);
				break;
			case 2 :
				paintText(g, (TextLabel) node);
				if (node.focused)
				{
					blinkField = (StyledText) node;
					paintTime = System.currentTimeMillis();
					// toggle the cursor blink state every 400 ms
					if(paintTime - StyledText.lastBlink > 400) 
					{
						blinkField.cursorShown = !blinkField.cursorShown;						
						StyledText.lastBlink = paintTime;
					}
					if(blinkField.cursorShown || blinkField.typing)
					{
						if(blinkField.showCursor)
							paintCursor(g, blinkField);
					}	
					if(blinkField.showHelp)
					{
						// For 750 ms after a tap in text mode, the row of characters for that key
						// is shown above the field. Once text exists the banner shows the help
						// line, and an empty field shows hint if set.
						if (paintTime - StyledText.lastTap < 750 && !blinkField.numeric){
							paintInputHelp(g, blinkField, false, null);
						}
						else if (blinkField.textLength > 0 && !blinkField.numeric){
							paintInputHelp(g, blinkField, true, null);
						}
						else if(blinkField.textLength ==0){
							if(blinkField.hint!=null)
							{
								paintInputHelp(g, blinkField, true, blinkField.hint);
							}							 
						}
					}
				}
				break;

			case 4 :				
				paintText(g, (TextLabel) node);
				break;
			case 5 :
				paintForm(g, (Container) node);							
				break;
			case 6 :
				paintList(g, (TileMap) node);
				break;
			case 7 :
				paintMarker(g, node);						
				break;
			}
		}
		if (save)		
			restoreGraphicsState(g);				
	}
	
	private static void paintNodeBox(Graphics g, Widget node)
	{
		g.setClip(node.x, node.y, node.frameWidth, node.frameHeight);
	
		if (!node.focused)				
		{
			if (node.borderWidth > 0)
			{
				if (node.borderColor != -1) {
					g.setColor(node.borderColor);
					if (node.borderWidth == 1)
						g.drawRect(node.x, node.y, node.frameWidth - 1, node.frameHeight - 1);
					else {				
						// Without a fill colour, a thick border is drawn as nested rectangles.
						// With one, the whole box is filled and the inner fill then covers the
						// middle.
						if (node.fillColor == -1)
							for (int b = 0; b < node.borderWidth; b++)
								g.drawRect(node.x + b, node.y + b, node.frameWidth - 2 * b - 1, node.frameHeight - 2 * b - 1);
						else
							g.fillRect(node.x, node.y, node.frameWidth, node.frameHeight);
					}
				}
			}
			if (node.fillColor == -1)
				return;
			g.setColor(node.fillColor);
		}		
		else 
		{
			if (node.borderWidth > 0) 
			{
				if (node.foreColor != -1) {
					g.setColor(node.foreColor);
					if (node.borderWidth == 1)
						g.drawRect(node.x, node.y, node.frameWidth - 1, node.frameHeight - 1);
					else
						g.fillRect(node.x, node.y, node.frameWidth, node.frameHeight);
				}
			}
			if (node.focusFillColor == -1)
				return;					
			g.setColor(node.focusFillColor);
		}
				
		g.fillRect(node.x + node.borderWidth, node.y + node.borderWidth,
								node.frameWidth - 2 * node.borderWidth, node.frameHeight - 2 * node.borderWidth);
	}

	public static void paintText(Graphics g, TextLabel me)
	{	
		if (me.font == null || me.text == null)
			return;
		int count = 0;
		int charIndex = me.firstVisible;
		int indent = 0;
		int extent;
		int textHeight;
	
		// centerLines centres each line. An inner width of 60 and a line of 8 characters at 5 pixels
		// leave (60-40)/2 = 10 pixels on the left.
		if (me.centerLines) 
		{				
			extent = lineLength(me, charIndex) * me.font.charWidth;				
			indent = (me.frameWidth - 2 * (me.borderWidth + me.padding) - extent) / 2;
		}
		int textX = me.x + me.borderWidth + me.padding + indent;
		int textY = me.y + me.borderWidth + me.padding;
		// centerVertically centres the block of lines vertically in the inner height.
		if (me.centerVertically) 
		{
			textHeight = me.lineCount * me.font.charHeight;			
			extent = me.frameHeight - 2
							* (me.borderWidth + me.padding);			
			if (extent > textHeight)
				textY = textY + (extent - textHeight) / 2;
		}											
		int row = 0;
		// Drawing starts at firstVisible, the first visible character, and stops after visibleRows
		// rows.
		while (charIndex < me.textLength && row < me.visibleRows)
		{
			if (me.text[charIndex] == '\n')
			{
				row++;
				charIndex++;
				if (me.centerLines && charIndex < me.textLength)
				{							
					extent = lineLength(me, charIndex)
									* me.font.charWidth;									
					indent = (me.frameWidth - 2 * (me.borderWidth + me.padding) - extent) / 2;
				}																								
				textX = me.x + me.borderWidth + me.padding + indent;
				textY += me.font.charHeight;
				count = 0;
				continue;
			}
			char c;	  
			// masked text shows '*', except the character being typed in an input field
			if(me.masked)
			{
				if (me.type==2 && 
						((StyledText)me).typing &&
						charIndex == ((StyledText)me).cursor)
				{
					c = me.text[charIndex];
				}
				else {
					c = '*';
				}
			}
			else {
				c = me.text[charIndex];
			}
			me.font.drawChar(g, c, textX, textY);

			charIndex++;
			count++;				
			// A row ends after columns characters even without a '\n'.
			int column = count % me.columns;
			if (column == 0) 
			{								
				if (me.centerLines && charIndex < me.textLength) 
				{					
					extent = lineLength(me, charIndex) * me.font.charWidth;									
					indent = (me.frameWidth - 2 * (me.borderWidth + me.padding) - extent) / 2;
				}

				textX = me.x + me.borderWidth + me.padding + indent;
				textY += me.font.charHeight;
				row++;
				count = 0;
				continue;
			}		
			else if (column == 1)
			{
				// A space that starts a wrapped row does not advance x, so the next character
				// takes its place at the left edge.
				if(charIndex != 1)
				{
					if(me.text[charIndex-1]==' ')
						continue;
				}	
			}
				
			textX += me.font.charWidth;	
		}
	}
		
	private static void paintCursor(Graphics g, StyledText me)
	{
		if (me.font == null)
			return;
		// When this runs 750 ms after the last tap, the pending character is committed, which also
		// ends the multi-tap window because moveCursorRight clears lastTap.
		if (me.pending && System.currentTimeMillis() - StyledText.lastTap >= 750)
		{
			moveCursorRight(me);
			blinkField.typing = false;
			blinkField.cursorShown = true;
			StyledText.lastBlink = paintTime;
		}
		
		g.setColor(me.cursorColor);
		int inset = me.borderWidth + me.padding;
		// The column is the cursor index modulo the row width. With 8 columns, cursor 10
		// and charWidth 6 the bar sits 12 pixels in, one pixel left of the cell.
		int cursorX = me.x + inset + me.cursor % me.columns
							* me.font.charWidth - 1;
		int cursorY = me.y + inset + (me.cursorRow - me.scrollOffset) * me.font.charHeight - 1;
		g.setClip(cursorX, cursorY, me.font.charWidth + 2, me.font.charHeight + 2);
		// A box marks a character still cycling; a two-pixel bar marks the insertion point.
		if (me.typing)
			g.drawRect(cursorX, cursorY, me.font.charWidth + 1, me.font.charHeight + 1);
		else 
		{
			g.drawLine(cursorX, cursorY, cursorX, cursorY + me.font.charHeight + 1);
			g.drawLine(cursorX + 1, cursorY, cursorX + 1, cursorY + me.font.charHeight + 1);
		}
	}

	private static void paintForm(Graphics g, Container me)
	{
		// The title is painted before the children.
		if (me.title != null)
			paintNode(g, me.title, false);
	
		if (me.children != null)
			for (int i = 0; i < me.children.length; i++)
				if (me.children[i] != null && me.visible) {
	
					// Focused children borrow the form's colours for this paint only.
					if (me.children[i].useFormColors) {
						saveNodeState(me.children[i]);
						me.children[i].borderColor = me.borderColor;
						me.children[i].foreColor = me.foreColor;
						me.children[i].fillColor = me.fillColor;
						me.children[i].focusFillColor = me.focusFillColor;
					}
					paintNode(g, me.children[i], false);
	
					if (me.children[i].useFormColors) {
						restoreNodeState(me.children[i]);
					}		
				}
	}
	
	private static synchronized void paintList(Graphics g, TileMap me)
	{
		if (me.font == null)
			return;
		int halfGap = me.rowGap >> 1;
		int startX;
		int arrowY;
		int rowY;
		int slot;
		int textX = me.x + me.textOffset + me.borderWidth + me.padding;
		int textY = me.y + me.borderWidth + me.padding + halfGap;
		int rowX = textX - me.textOffset;
		// Shift binds looser than +, so this is frameWidth minus twice the border and padding.
		int rowWidth = me.frameWidth - (me.padding + me.borderWidth << 1);
		int rowHeight = me.font.charHeight + (halfGap << 1);
		// slotX is the slot's left edge, centring the slot width in the space before the text. A
		// text offset of 20 with slot width 16 puts it 2 pixels in.
		int slotX = rowX + (me.textOffset - me.slotWidth >> 1);
		int first = me.firstVisible;
		startX = first;
		while (startX < first + me.visibleRows && startX < me.items.size())
		{										
			// The selected row gets a fill in focusFillColor only when highlightSelected is set.
			if (me.selectedIndex == startX && me.highlightSelected)
			{
				rowY = textY - halfGap;
				g.setColor(me.focusFillColor);
				g.setClip(rowX, rowY, rowWidth, rowHeight);
				g.fillRect(rowX, rowY, rowWidth, rowHeight);
			}
			if (me.hasSlots) {
				rowY = textY - halfGap;
				// Here too the subtraction comes first, which centres the image vertically in the
				// row: row height 12 and slot height 8 put it 2 pixels down.
				rowY += rowHeight - me.slotHeight >> 1;
				g.setClip(slotX, rowY, me.slotWidth, me.slotHeight);
				slot = me.itemFlags[startX];
				if (slot < me.slotImages.length
						&& me.slotImages[slot] != null) 
				{
					g.drawImage(me.slotImages[slot],
											slotX - me.slotOffsets[slot][0],
											rowY - me.slotOffsets[slot][1],
									Graphics.TOP | Graphics.LEFT);
				}								
			}
			me.font.drawChars(g, (char[]) me.items.elementAt(startX),
						textX, textY);
	
			textY = textY + me.font.charHeight + me.rowGap;
			startX++;
	
		}
		if (first > 0) 
		{
			startX = me.x + me.frameWidth - me.padding - me.borderWidth - 6;
			arrowY = me.y + me.padding + me.borderWidth + 1;
			// Scroll arrows use the inverse of the fill colour so they show against it. The up
			// arrow means rows are hidden above; the down arrow means rows are hidden below.
			g.setColor(0xffffff - me.fillColor);
			g.setClip(startX, arrowY, 6, 3);
			g.drawLine(startX + 2, arrowY, startX + 2, arrowY);
			g.drawLine(startX + 1, arrowY + 1, startX + 3, arrowY + 1);
			g.drawLine(startX, arrowY + 2, startX + 4, arrowY + 2);
		}
	
		if (first + me.visibleRows < me.items.size()) 
		{
			startX = me.x + me.frameWidth - me.padding - me.borderWidth - 6;
			arrowY = me.y + me.frameHeight - me.padding - me.borderWidth - 4;
			g.setColor(0xffffff - me.fillColor);
			g.setClip(startX, arrowY, 5, 3);
			g.drawLine(startX + 2, arrowY + 2, startX + 2, arrowY + 2);
			g.drawLine(startX + 1, arrowY + 1, startX + 3, arrowY + 1);
			g.drawLine(startX, arrowY, startX + 4, arrowY);
		}
	
		// partly visible item below the last full row
		first = first + me.visibleRows;
		halfGap = me.rowGap >> 1;
		int restY = textY - halfGap;
		int restHeight = me.y + me.frameHeight - me.padding - me.borderWidth
									- restY;
		if (first < me.items.size() && restHeight > 0)
		{
			// Text is drawn only if more than the half gap shows, and it is clipped to the rest.
			if (restHeight > halfGap)
				me.font.drawCharsInBox(g, (char[]) me.items
									.elementAt(first), textX, textY,
								me.frameWidth, restHeight - halfGap);
			if (me.hasSlots) 
			{
				slot = me.itemFlags[first];
				if (slot < me.slotImages.length
						&& me.slotImages[slot] != null)
				{
					g.setClip(slotX, restY, me.slotWidth, restHeight);
					g.drawImage(me.slotImages[slot],
								slotX - me.slotOffsets[slot][0],
									restY - me.slotOffsets[slot][1],
										Graphics.TOP | Graphics.LEFT);
				}
			}				
		}
	}

	private static void paintMarker(Graphics g, Widget me)
	{
		g.setColor(me.foreColor);			
				
		// Draws two triangles three rows tall and up to 5 pixels wide, with tips 7 pixels apart:
		// the top one points up and the bottom one points down.
		int x = me.x + me.frameWidth / 2;
		int up = me.y + me.frameHeight / 2 - 4;
		int down = me.y + me.frameHeight / 2 + 3;				
		for (int j = 0; j < 3; j++) {
			g.drawLine(x - j, up + j, x + j, up + j);
			g.drawLine(x - j, down - j, x + j, down - j);
		}	
	}
}

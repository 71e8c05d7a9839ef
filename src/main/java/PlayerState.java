/**
 * A record of player numbers, timing values and settings, with public fields and no logic; every
 * field starts at Java's default.
 */
public final class PlayerState
extends DataRecord {
    public int level;
    public int health;
    public int mana;
    public int gold;
    public int experience;
    public int kills;
    public byte weapon;
    public byte armor;
    public long playTime;
    public long lastSaved;
    public byte difficulty;
    public long score;
    public byte mode;
    public boolean soundEnabled;
}

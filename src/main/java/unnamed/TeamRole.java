/*
 * The declared order sets each rank's level, from MEMBER at 1 to LEADER at 3.
 */
package unnamed;

// Ranks, lowest first.
public enum TeamRole {
    MEMBER, CO_LEADER, LEADER;

    public int getLevel() {
        return ordinal() + 1;
    }

    public boolean isAtLeast(TeamRole other) {
        return getLevel() >= other.getLevel();
    }
}

/*
 * Drives the plugin end to end: each test feeds console lines for joins, commands, menu clicks,
 * kills, hits and placeholder lookups through Console.run against a temporary data folder and
 * checks the printed output. The TEAMS script sets up two teams before a test's own lines. A
 * second run in the same test starts over from the same folder, so what it prints has to come back
 * from teams.db and config.yml.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import server.Console;

// Console lines through the plugin, which the stand-in server loads from plugin.yml.
class TeamPluginTest {

    // Red: A leads, C joins by invite after declining one. Blue: B leads.
    static final String[] TEAMS = {"join A", "join B", "join C", "A /team create Red", "B /team create Blue", "A /team invite C",
        "C /team", "C click 15", "C click 9 right", "A /team invite C", "C /team", "C click 15", "C click 9"};

    /**
     * A fresh folder per test, so no test sees another's database.
     */
    @TempDir
    File data;

    String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console.run(data, new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        // Any output containing error: fails the test, whichever step printed it.
        assertFalse(out.toString().contains("error:"), out.toString());
        return out.toString();
    }

    String teams(String... lines) throws Exception {
        return run(Stream.concat(Stream.of(TEAMS), Stream.of(lines)).toArray(String[]::new));
    }

    static void has(String out, String... parts) {
        // Checks substrings, so each expected part may appear anywhere in the output.
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    /**
     * After one kill Red is at 1016 with one kill and Blue at 984 with one death; the second run
     * must report these, the tag as typed, and Ace as the leader's name.
     */
    @Test
    void restartKeepsTeamsStatsAndNames() throws Exception {
        teams("A /team tag <red>RD", "kill A B", "join Ace A");
        has(run("join B", "join C", "papi B %aceteams_name% %aceteams_elo% %aceteams_deaths%",
            "papi C %aceteams_tag_raw% %aceteams_elo% %aceteams_kills%", "C /team", "C click 12"),
            "Blue 984 1\n<red>RD 1016 1\n", "10: Ace | Rank: ** Leader");
    }

    @Test
    void commandRules() throws Exception {
        String out = teams("B /team create", "C /team create X", "join D", "D /team create red", "C /team invite D",
            "C /team tag X", "A /team invite B", "A /team invite Nobody", "A /team tag <red>RD");
        has(out, "9: Red | ELO: 1000 / Members: 1", "[to C] You declined", "13: No pending invitations", "[to C] You joined Red.", "[to B] Usage:", "[to C] You are already", "[to D] A team named red already", "[to A] B is already",
            "[to A] Nobody is not online.", "[to A] Team tag set to [RD]");
        // Splitting on the co-leader message into 3 parts means C was refused exactly twice, for
        // the invite and for the tag.
        assertEquals(3, out.split("\\[to C] Only a Co-Leader").length);
    }

    @Test
    void killsMoveEloBetweenTeamsOnly() throws Exception {
        // The first kill moves 16 and the second 15, as in handleKill; A killing A or C stays
        // inside Red and counts for nothing, so Red ends at 1031 with 2 kills and no deaths.
        has(teams("kill A B", "kill A B", "kill A A", "kill A C", "papi C %aceteams_elo% %aceteams_kills% %aceteams_deaths%"),
            "[to A] +16 ELO", "[to B] -15 ELO", "1031 2 0");
    }

    @Test
    void friendlyFire() throws Exception {
        String out = teams("hit A C", "hit C A arrow", "hit A C tnt", "hit A B", "A /team", "A click 13", "hit A C");
        // Hits inside Red are cancelled until A turns friendly fire on at dashboard slot 13; the
        // hit on Blue lands.
        has(out, "cancelled\ndamage cancelled\ndamage cancelled\ndamage dealt\n");
        assertTrue(out.endsWith("dealt\n"), out);
        // With friendly fire forced off, hits stay cancelled and the dashboard toggle is refused.
        Files.writeString(new File(data, "config.yml").toPath(), "settings: {friendly-fire: {forced: true, value: false}}");
        has(run("join A", "join C", "hit A C", "A /team", "A click 13"), "cancelled", "Forced OFF", "[to A] Friendly fire is locked");
    }

    @Test
    void teamChat() throws Exception {
        // C's team chat reaches A and C but not B, and once C has left, C's next message shows in
        // public chat.
        String out = teams("C /team", "C click 16", "C chat hi team", "C click 21", "C click 11", "C chat hi all");
        has(out, "[to A] [Team] C: hi team", "[to C] [Team] C: hi team", "[to C] Team chat disabled.", "<C> hi all");
        assertFalse(out.contains("[to B] [Team]") || out.contains("<C> hi team"), out);
    }

    @Test
    void placeholders() throws Exception {
        // After B kills A, Blue leads at 1016 and Red follows at 984, so C's team is second; D has
        // no team and gets empty or dash values.
        has(teams("A /team tag <red>RD", "kill B A", "join D", "papi C %aceteams_rank% %aceteams_position% %aceteams_top_name_1% "
            + "%aceteams_top_tag_2% %aceteams_top_elo_2% %aceteams_top_name_3% %aceteams_top_tag_x%",
            "papi D [%aceteams_name%|%aceteams_elo%|%aceteams_position%]"), "Member 2 Blue §cRD 984 - -", "[|0|-]");
    }

    @Test
    void membersAreManagedByRank() throws Exception {
        // Red's members joined as A, C, D, so slots 10, 11 and 12 of the member menu are their
        // heads; the clicks demote C, promote C twice with the second refused, let co-leader C
        // kick D but not transfer the lead, then have A hand the lead to C.
        String out = teams("join D", "A /team invite D", "D /team", "D click 15", "D click 9", "A /team", "A click 12",
            "A click 11", "A click 12", "A click 11", "A click 10", "A click 11", "A click 10", "C /team", "C click 12",
            "C click 10", "C click 12", "C click 16", "C click 12", "C click 14", "A click 11", "A click 16");
        has(out, "C already has the lowest", "C is now Co-Leader.", "can't promote C", "[to C] Only a Leader", "[to C] Kicked D.",
            "C is now Leader.", "11: A | Rank: * Co-Leader");
        assertFalse(out.contains("Manage: A"), out);
    }

    @Test
    void leaveAndDisband() throws Exception {
        // A, as leader, can't leave and C can't disband; C then leaves and A disbands, after which
        // C shows no team name.
        has(teams("A /team", "A click 21", "A click 11", "C /team", "C click 23", "C click 21", "C click 11", "A /team",
            "A click 23", "A click 11", "papi C [%aceteams_name%]"), "[to A] Transfer leadership", "[to C] Only a Leader",
            "[to C] You left Red.", "[to A] Team Red has been disbanded.", "[]");
    }

    @Test
    void vault() throws Exception {
        // The first run fills slot 0 of Red's vault and shows dashboard clicks take nothing; after
        // a restart C finds the diamonds, and disbanding must leave no vault rows and no member
        // rows except B's.
        Files.writeString(new File(data, "config.yml").toPath(), "settings: {vault-enabled: true}");
        assertFalse(teams("A /team", "A click 22", "A put 0 DIAMOND 3", "A close", "A /team", "A click 0", "A click 10").contains("takes"));
        has(run("join A", "join C", "C /team", "C click 22", "C click 0", "A /team", "A click 23", "A click 11"), "C takes DIAMOND x3");
        assertEquals(0, DriverManager.getConnection("jdbc:sqlite:" + new File(data, "teams.db")).createStatement()
            .executeQuery("SELECT (SELECT COUNT(*) FROM vault_items) + (SELECT COUNT(*) FROM members WHERE name != 'B')").getInt(1));
    }
}

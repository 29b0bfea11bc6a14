/*
 * Answers PlaceholderAPI placeholders of the form %aceteams_...% from the plugin's team data.
 * onRequest first handles the top_ leaderboard family, which needs no team for the player, by
 * parsing a 1-based position from the end of the identifier. Every other identifier is answered
 * from the requesting player's team, with fixed defaults when the player has none. Tags and role
 * prefixes are converted from MiniMessage to legacy section-sign text, and unknown identifiers
 * yield an empty string.
 */
package unnamed;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.xAceTea.aceTeams.AceTeams;

public class TeamPlaceholders extends PlaceholderExpansion {

    private final AceTeams plugin;

    public TeamPlaceholders(AceTeams plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        // The identifier is the prefix of every placeholder, as in %aceteams_elo%.
        return "aceteams";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps PlaceholderAPI from unregistering the expansion when PlaceholderAPI
        // reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String identifier) {
        // A null player gets an empty string, so even the leaderboard placeholders need a player
        // here.
        if (player == null) return "";

        // Placeholders:
        // %aceteams_name%        - Team name
        // %aceteams_tag%         - Team tag (formatted as legacy string)
        // %aceteams_tag_raw%     - Team tag (raw MiniMessage tags)
        // %aceteams_tag_plain%   - Team tag as plain text
        // %aceteams_elo%         - Team ELO
        // %aceteams_kills%       - Team total kills
        // %aceteams_deaths%      - Team total deaths
        // %aceteams_rank%        - Player role name in team
        // %aceteams_rank_prefix% - Player role prefix (formatted as legacy string)
        // %aceteams_position%    - Team leaderboard position
        // %aceteams_top_name_<N>%    - Name of team at leaderboard position N
        // %aceteams_top_tag_<N>%     - Tag of team at leaderboard position N
        // %aceteams_top_elo_<N>%     - ELO of team at leaderboard position N

        String lowerId = identifier.toLowerCase();

        // 1. Check for leaderboard placeholders
        if (lowerId.startsWith("top_")) {
            // Matching uses the lower-cased id, so TOP_ELO_1 works too. The number is cut from the
            // original identifier at the same offset, since lower-casing keeps the length.
            List<Team> topTeams = plugin.getTeamManager().getTopTeams();

            if (lowerId.startsWith("top_name_")) {
                // 9 is the length of top_name_, so top_name_2 yields 2 and returns the second
                // entry of getTopTeams.
                int rank = parseIndex(identifier.substring(9));
                // Positions outside 1 to size give a dash, and so does the -1 that a non-numeric
                // suffix produces.
                if (rank >= 1 && rank <= topTeams.size()) {
                    return topTeams.get(rank - 1).getName();
                }
                return "-";
            }

            if (lowerId.startsWith("top_tag_")) {
                // 8 is the length of both top_tag_ and top_elo_.
                int rank = parseIndex(identifier.substring(8));
                if (rank >= 1 && rank <= topTeams.size()) {
                    Team t = topTeams.get(rank - 1);
                    // A team without a tag shows its name in place of the tag.
                    if (t.getTag() == null || t.getTag().isEmpty()) {
                        return t.getName();
                    }
                    String parsed = plugin.getPluginConfig().parseTag(t.getTag());
                    Component component = MiniMessage.miniMessage().deserialize(parsed);
                    // The parsed MiniMessage is deserialised and then written out with
                    // section-sign colour codes.
                    return LegacyComponentSerializer.legacySection().serialize(component);
                }
                return "-";
            }

            if (lowerId.startsWith("top_elo_")) {
                int rank = parseIndex(identifier.substring(8));
                if (rank >= 1 && rank <= topTeams.size()) {
                    return String.valueOf(topTeams.get(rank - 1).getElo());
                }
                return "-";
            }

            // Unrecognised top_ forms return empty instead of falling through to the player-team
            // lookups.
            return "";
        }

        // 2. Fetch player's team
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        // Players without a team get empty text values, 0 for the numeric stats and a dash for
        // position.
        if (team == null) {
            // Return empty or default values if the player is not in a team
            return switch (lowerId) {
                case "name", "tag", "tag_legacy", "tag_raw", "tag_plain", "rank", "rank_prefix" -> "";
                case "elo", "kills", "deaths" -> "0";
                case "position" -> "-";
                default -> "";
            };
        }

        switch (lowerId) {
            case "name" -> {
                return team.getName();
            }
            // tag and tag_legacy are aliases that produce the same legacy-coded output.
            case "tag", "tag_legacy" -> {
                // A null or empty tag returns empty before any config formatting is applied.
                if (team.getTag() == null || team.getTag().isEmpty()) {
                    return "";
                }
                String parsed = plugin.getPluginConfig().formatTag(team.getTag());
                Component component = MiniMessage.miniMessage().deserialize(parsed);
                return LegacyComponentSerializer.legacySection().serialize(component);
            }
            case "tag_raw" -> {
                // tag_raw returns the stored MiniMessage text unformatted, with null mapped to an
                // empty string.
                return team.getTag() != null ? team.getTag() : "";
            }
            case "tag_plain" -> {
                if (team.getTag() == null || team.getTag().isEmpty()) {
                    return "";
                }
                return plugin.getPluginConfig().stripTag(team.getTag());
            }
            case "elo" -> {
                return String.valueOf(team.getElo());
            }
            case "kills" -> {
                return String.valueOf(team.getKills());
            }
            case "deaths" -> {
                return String.valueOf(team.getDeaths());
            }
            case "rank" -> {
                TeamMember member = team.getMember(player.getUniqueId());
                // If the player is not found in the team's members, rank returns an empty string
                // instead of failing.
                if (member != null) {
                    return plugin.getPluginConfig().getRoleName(member.getRole());
                }
                return "";
            }
            case "rank_prefix" -> {
                TeamMember member = team.getMember(player.getUniqueId());
                if (member != null) {
                    String parsed = plugin.getPluginConfig().getRolePrefix(member.getRole());
                    Component component = MiniMessage.miniMessage().deserialize(parsed);
                    return LegacyComponentSerializer.legacySection().serialize(component);
                }
                return "";
            }
            case "position" -> {
                // The position comes from the team manager and is returned as a plain number.
                return String.valueOf(plugin.getTeamManager().getPosition(team));
            }
        }

        // Reached for identifiers that match none of the cases above.
        return "";
    }

    /**
     * Turns a numeric suffix into an int after trimming spaces. Any non-numeric text gives -1,
     * which each caller treats as out of range.
     */
    private int parseIndex(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

package ai.elvania.reinforcemc.reward;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of reward entries, stored by Gson as templates/&lt;name&gt;.json. Every entry that
 * matches an event adds its value, so a category entry stacks on a general entry of the same type.
 */
public class RewardTemplate {
    private String name;
    private String description;
    private List<RewardEntry> entries;
    
    public RewardTemplate(String name, String description) {
        this.name = name;
        this.description = description;
        this.entries = new ArrayList<>();
    }
    
    /**
     * The template named "default", which MainConfig selects until another one is chosen.
     */
    public static RewardTemplate createDefault() {
        RewardTemplate template = new RewardTemplate("default", "General survival: fight, mine, eat and stay alive");
        template.addEntry(new RewardEntry(RewardType.KILL_PLAYER, "", 1.0f));
        template.addEntry(new RewardEntry(RewardType.KILL_MOB, "category:hostile_mobs", 0.5f));
        template.addEntry(new RewardEntry(RewardType.BREAK_BLOCK, "", 0.05f));
        template.addEntry(new RewardEntry(RewardType.BREAK_BLOCK, "category:ores", 0.3f));
        template.addEntry(new RewardEntry(RewardType.PLACE_BLOCK, "", 0.02f));
        template.addEntry(new RewardEntry(RewardType.EAT_FOOD, "category:food", 0.2f));
        template.addEntry(new RewardEntry(RewardType.TAKE_DAMAGE, "", -0.3f));
        template.addEntry(new RewardEntry(RewardType.DEATH, "", -1.0f));
        template.addEntry(new RewardEntry(RewardType.FALL_DAMAGE, "", -0.2f));
        template.addEntry(new RewardEntry(RewardType.MOVE_DISTANCE, "", 0.1f));
        template.addEntry(new RewardEntry(RewardType.ATTACK, "", 0.05f));
        template.addEntry(new RewardEntry(RewardType.CRAFT_ITEM, "category:tools", 0.3f));
        template.addEntry(new RewardEntry(RewardType.GAIN_XP, "", 0.2f));
        template.addEntry(new RewardEntry(RewardType.PICKUP_ITEM, "", 0.05f));
        template.addEntry(new RewardEntry(RewardType.LEVEL_UP, "", 0.3f));
        return template;
    }
    
    /**
     * Sum of the values of every entry matching the type and item, 0 when none matches.
     */
    public float getReward(RewardType type, String item) {
        float reward = 0.0f;
        for (RewardEntry entry : entries) {
            if (entry.matches(type, item)) {
                reward += entry.getReward();
            }
        }
        return reward;
    }
    
    /**
     * Deep copy: editing the copy's entries leaves this template unchanged.
     */
    public RewardTemplate copy() {
        RewardTemplate copy = new RewardTemplate(name, description);
        for (RewardEntry entry : entries) {
            copy.addEntry(entry.copy());
        }
        return copy;
    }
    
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    
    /**
     * The live list, so changes made through it are changes to this template.
     */
    public List<RewardEntry> getEntries() { return entries; }
    
    public void addEntry(RewardEntry entry) { entries.add(entry); }
    
    public void removeEntry(int index) { entries.remove(index); }
}

// Stand-in for Minecraft 1.16.5 (stubs/): who runs a command; its replies are printed.
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

/** The player running a command. Feedback and errors go to standard output, as chat shows them (no formatting codes). */
public class CommandSource {

    /** sendFeedback */
    public void func_197030_a(ITextComponent message, boolean allowLogging) {
        System.out.println("[game] feedback: " + message.getString().replaceAll("\u00a7.", ""));
    }

    /** sendErrorMessage */
    public void func_197021_a(ITextComponent message) {
        System.out.println("[game] error: " + message.getString().replaceAll("\u00a7.", ""));
    }
}

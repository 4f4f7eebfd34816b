// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.entity.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerController;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.GameType;

/**
 * The local player. Chat lines it sends and lines shown in its chat are printed and kept; a sent
 * "/gamemode <mode>" changes the game mode as the server would.
 */
public class ClientPlayerEntity extends AbstractClientPlayerEntity {
    public final List<String> sentMessages = new CopyOnWriteArrayList<>();
    public final List<String> shownMessages = new CopyOnWriteArrayList<>();

    public ClientPlayerEntity(ClientWorld world, String name) {
        super(world, name);
    }

    /** Sends a chat line or command to the server. */
    public void func_71165_d(String message) {
        System.out.println("[game] chat sent: " + message);
        sentMessages.add(message);
        PlayerController controller = Minecraft.func_71410_x().field_71442_b;
        if (message.startsWith("/gamemode ") && controller != null) {
            controller.func_78746_a(GameType.func_77142_a(message.substring(10).trim()));
        }
    }

    /** Shows a line in this player's own chat. */
    public void func_145747_a(ITextComponent message, UUID sender) {
        System.out.println("[game] chat shown: " + message.getString());
        shownMessages.add(message.getString());
    }

    @Override
    public boolean func_184812_l_() {
        PlayerController controller = Minecraft.func_71410_x().field_71442_b;
        return controller != null && controller.func_178889_l().func_77145_d();
    }
}

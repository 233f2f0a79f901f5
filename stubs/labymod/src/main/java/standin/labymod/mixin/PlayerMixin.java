/* Stand-in LabyMod: the game's players are LabyMod players. */
package standin.labymod.mixin;

import java.util.UUID;

import net.labymod.api.client.entity.player.Player;
import net.labymod.api.user.GameUser;
import net.minecraft.class_1297;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;

import standin.labymod.LabyModStandIn;

@Mixin(class_742.class)
public abstract class PlayerMixin implements Player {
    @Override
    public UUID getUniqueId() {
        return ((class_1297) (Object) this).method_5667();
    }

    @Override
    public GameUser gameUser() {
        return LabyModStandIn.user(getUniqueId());
    }
}

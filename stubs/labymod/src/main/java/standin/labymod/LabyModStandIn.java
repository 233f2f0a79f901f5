/*
 * Stand-in LabyMod's own part: its console words, its users and cloaks, and drawing a cloak itself
 * when the selected cloak animation does not.
 */
package standin.labymod;

import java.io.PrintStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.labymod.api.Laby;
import net.labymod.api.client.entity.player.Player;
import net.labymod.api.configuration.labymod.main.laby.ingame.CosmeticsConfig;
import net.labymod.api.user.GameUser;
import net.labymod.api.user.shop.CloakPriority;
import net.labymod.api.user.shop.cloak.ExternalCloakRenderer;
import net.labymod.api.user.shop.cloak.RenderedCloak;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_11890;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_972;

import standin.client.StandInClient;

public final class LabyModStandIn implements ClientModInitializer {
    private static final RenderStateDataKey<RenderedCloak> OWN_CLOAK = RenderStateDataKey.create(() -> "labymod:cloak");
    /** Set while LabyMod hides the avatar's skin cape: its user hides it and LabyMod's cloaks come first. */
    public static final RenderStateDataKey<Boolean> HIDES_SKIN_CAPE = RenderStateDataKey.create(() -> "labymod:hides_skin_cape");
    private static final Map<UUID, GameUser> USERS = new ConcurrentHashMap<>();

    public static GameUser user(UUID player) {
        return USERS.computeIfAbsent(player, id -> new GameUser());
    }

    @Override
    public void onInitializeClient() {
        StandInClient.EXTENSIONS.put("laby", LabyModStandIn::console);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            @SuppressWarnings("unchecked")
            class_3883<class_10055, class_591> parent = (class_3883<class_10055, class_591>) renderer;
            helper.register(new LabyModCloakLayer(parent));
        });
    }

    /** LabyMod keeps the cloak for itself unless the selected cloak animation renders it. */
    public static void extract(class_11890 avatar, class_10055 state) {
        state.setData(OWN_CLOAK, null);
        state.setData(HIDES_SKIN_CAPE, null);
        if (!(avatar instanceof Player player) || !Laby.isInitialized() || !cosmetics().renderCosmetics().get()) {
            return;
        }
        if (player.gameUser().hasTag(GameUser.HIDE_CAPE) && cosmetics().cloakPriority().get() == CloakPriority.LABYMOD) {
            state.setData(HIDES_SKIN_CAPE, true);
        }
        var service = Laby.references().cloakCosmeticService();
        RenderedCloak cloak = service.renderedCloak(player);
        if (cloak == null) {
            return;
        }
        ExternalCloakRenderer animator = service.renderer(cosmetics().cloakAnimator().get());
        if (animator == null || !animator.rendersCloakOf(player)) {
            state.setData(OWN_CLOAK, cloak);
        }
    }

    private static CosmeticsConfig cosmetics() {
        return Laby.labyAPI().config().ingame().cosmetics();
    }

    private static void console(String[] words, PrintStream out) {
        switch (words.length == 0 ? "" : words[0]) {
            case "start" -> Laby.finishStarting();
            case "animator" -> cosmetics().cloakAnimator().set(words[1]);
            case "priority" -> cosmetics().cloakPriority().set(words[1]);
            case "cosmetics" -> cosmetics().renderCosmetics().set(String.valueOf(words[1].equals("on")));
            case "cloak" -> {
                UUID player = StandInClient.avatarNamed(words[1]).method_5667();
                Laby.references().cloakCosmeticService().setCloak(player, words[2].equals("none") ? null : new RenderedCloak(
                        new RenderedCloak.Texture(class_2960.method_60655("labymod", "cloaks/" + words[1])),
                        Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            }
            case "hidecape" -> user(StandInClient.avatarNamed(words[1]).method_5667()).setTag(GameUser.HIDE_CAPE, words[2].equals("on"));
            default -> out.println("laby takes start, animator, priority, cosmetics, cloak or hidecape");
        }
    }

    /** LabyMod's own cloak: the cape box on the cloak's texture. */
    private static final class LabyModCloakLayer extends class_3887<class_10055, class_591> {
        LabyModCloakLayer(class_3883<class_10055, class_591> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_11659 collector, int light, class_10055 state, float yRot, float xRot) {
            RenderedCloak cloak = state.getData(OWN_CLOAK);
            if (cloak == null) {
                return;
            }
            poseStack.method_22903();
            method_17165().field_3391.method_22703(poseStack);
            poseStack.method_46416(0.0F, 0.0F, 2.0F / 16.0F);
            collector.method_73483(poseStack, class_1921.method_23572((class_2960) cloak.texture().getMinecraftLocation()),
                    (pose, consumer) -> class_972.box(pose, consumer, light));
            poseStack.method_22909();
        }
    }
}

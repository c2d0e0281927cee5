/*
 * Draws a camera-facing label above a pet: its custom name framed by paw and leaf icons, and the
 * icon for its current need alert. Nothing is drawn when the pet has neither a name nor an alert.
 * Each alert code picks a need from ALERTS and a warning or critical variant.
 */
package com.calsaro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calsaro.CalsaRoContent;
import com.calsaro.entity.RodentEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;

final class CompanionOverhead {
    private static final String[] ALERTS = {"health", "food", "water", "rest", "fun", "clean"};

    static void draw(RodentEntity pet, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || pet.isInvisible() || mc.getCameraEntity() == null
                || mc.getCameraEntity().distanceToSqr(pet) > 32.0 * 32.0) return;
        boolean named = pet.hasCustomName();
        int alert = pet.needAlert();
        if (!named && alert == 0) return;

        pose.pushPose();
        pose.translate(0, pet.getBbHeight() + 0.18, 0);
        // Turns the label so it always faces the camera.
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        if (named) {
            pose.pushPose();
            // Negative x and y flip font space so text reads upright, at 0.018 blocks per font
            // pixel.
            pose.scale(-0.018f, -0.018f, 0.018f);
            var name = pet.getCustomName();
            int width = mc.font.width(name);
            float x = -width / 2f;
            mc.font.drawInBatch(name, x, 0, 0xFFF2D9, true,
                    pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, light);
            // The paw sits just left of the centred name and the leaf just right, each 8 font
            // pixels wide.
            MeshDraw.quad(CalsaRoContent.id("textures/ui/companion_names/paw.png"), pose, buffers,
                    light, x - 10, 8, x - 2, 0);
            MeshDraw.quad(CalsaRoContent.id("textures/ui/companion_names/leaf.png"), pose, buffers,
                    light, -x + 3, 8, -x + 11, 0);
            pose.popPose();
        }
        if (alert > 0 && alert <= 12) {
            // Odd codes are warnings and even codes are critical. For example, 4 gives (4-1)/2 =
            // 1, which is food, so "food_critical"; 3 gives "food_warning".
            String key = ALERTS[(alert - 1) / 2] + (alert % 2 == 0 ? "_critical" : "_warning");
            // Raises the alert icon above the name when a name is shown.
            float base = named ? 0.22f : 0f;
            MeshDraw.quad(InspectorHud.art(key), pose, buffers, light,
                    -0.16f, base, 0.16f, base + 0.32f);
        }
        pose.popPose();
    }

    private CompanionOverhead() {}
}

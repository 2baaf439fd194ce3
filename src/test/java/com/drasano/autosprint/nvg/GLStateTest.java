/*
 * Checks that drawing a toast through NanoVG puts back every piece of GL state it may touch. The
 * test sets unusual values with set(true), binds its own program, vertex array, buffer and
 * textures on two units, records them with snapshot, renders the toast and compares a second
 * snapshot; finally restores defaults and deletes its objects. A second test opens NanoVG frames
 * inside each other and checks that closing the inner one still lets the outer caller draw.
 */
package com.drasano.autosprint.nvg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.opengl.GL33C.*;

import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.Game;
import com.drasano.autosprint.hud.Notification;
import com.drasano.autosprint.hud.NotificationRenderer;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;

/** The game's GL state after a NanoVG frame (a toast) is as it was before; a nested frame leaves the outer one open. */
class GLStateTest {
    /**
     * Integer state read back with glGetInteger; GL_TEXTURE_BINDING_2D here reads the active unit,
     * which the test leaves at unit 3.
     */
    private static final int[] QUERIES = {GL_CURRENT_PROGRAM, GL_VERTEX_ARRAY_BINDING, GL_ARRAY_BUFFER_BINDING,
            GL_ACTIVE_TEXTURE, GL_TEXTURE_BINDING_2D, GL_BLEND_SRC_RGB, GL_BLEND_DST_RGB, GL_BLEND_EQUATION_RGB,
            GL_CULL_FACE_MODE, GL_FRONT_FACE, GL_STENCIL_FUNC, GL_STENCIL_REF, GL_STENCIL_WRITEMASK,
            GL_UNPACK_ALIGNMENT, GL_UNPACK_ROW_LENGTH};
    /**
     * Capabilities read with glIsEnabled and stored as 1 or 0 after the fifteen integer queries.
     */
    private static final int[] CAPS = {GL_BLEND, GL_SCISSOR_TEST, GL_CULL_FACE, GL_DEPTH_TEST, GL_STENCIL_TEST};

    @Test
    void toastFrameLeavesGameStateAsItWas() {
        Game.fresh();
        // With no fade-in the toast is drawn at full opacity in the first render.
        AutoSprintSettings.get().fadeInMillis = 0;
        Notification.show("GL state", false);
        int program = program();
        int vao = glGenVertexArrays(), buffer = glGenBuffers(), texture0 = glGenTextures(), texture3 = glGenTextures();
        try {
            glUseProgram(program);
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, buffer);
            glBindTexture(GL_TEXTURE_2D, texture0);
            glActiveTexture(GL_TEXTURE3);
            // Unit 3 is left active with its own texture, so a renderer that switches to unit 0
            // must switch back, and unit 0's binding is checked on its own.
            glBindTexture(GL_TEXTURE_2D, texture3);
            set(true);
            int[] before = snapshot();
            assertTrue(Notification.isVisible());
            NotificationRenderer.render();
            // Both snapshots have 22 entries: 15 queries, 5 capabilities, unit 0's texture and the
            // green write mask.
            assertArrayEquals(before, snapshot());
        } finally {
            set(false);
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, 0);
            glBindVertexArray(0);
            glBindBuffer(GL_ARRAY_BUFFER, 0);
            glUseProgram(0);
            glDeleteProgram(program);
            glDeleteVertexArrays(vao);
            glDeleteBuffers(buffer);
            glDeleteTextures(new int[]{texture0, texture3});
        }
    }

    @Test
    void nestedFrameLeavesTheOuterOneOpen() {
        Game.fresh();
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
        // Both calls succeed: a frame opened inside another is accepted.
        assertTrue(NVG.beginFrame());
        assertTrue(NVG.beginFrame());
        NVG.endFrame();
        // The screen was cleared to black, so a red byte of 0xFF at the read can only come from
        // this rectangle drawn after the inner endFrame.
        NVG.rect(0, 0, 8, 8, 0xFFFF0000); // the outer caller draws on after the nested frame
        NVG.endFrame();
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        // GL rows run from the bottom, so framebufferHeight() - 3 reads a pixel 2 px in from the
        // left and near the top, inside the 8x8 rectangle.
        glReadPixels(2, Frame.framebufferHeight() - 3, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, pixel);
        assertEquals(0xFF, pixel.get(0) & 0xFF);
    }

    /** Distinctive values for what NanoVG changes, or GL's defaults again. */
    private static void set(boolean odd) {
        for (int cap : CAPS) {
            // When odd, every capability except blending is enabled and blending is disabled;
            // otherwise the reverse.
            if (odd == (cap != GL_BLEND)) glEnable(cap); else glDisable(cap);
        }
        glBlendFuncSeparate(odd ? GL_SRC_COLOR : GL_ONE, odd ? GL_DST_COLOR : GL_ZERO, GL_ONE, GL_ZERO);
        glBlendEquation(odd ? GL_FUNC_SUBTRACT : GL_FUNC_ADD);
        glCullFace(odd ? GL_FRONT : GL_BACK);
        glFrontFace(odd ? GL_CW : GL_CCW);
        glStencilFunc(odd ? GL_EQUAL : GL_ALWAYS, odd ? 3 : 0, 0xFF);
        glStencilMask(odd ? 0x0F : 0xFFFFFFFF);
        // Only the green write mask is changed, which is the one snapshot reads back.
        glColorMask(true, !odd, true, true);
        glPixelStorei(GL_UNPACK_ALIGNMENT, odd ? 2 : 4);
        glPixelStorei(GL_UNPACK_ROW_LENGTH, odd ? 7 : 0);
    }

    private static int[] snapshot() {
        int[] state = new int[QUERIES.length + CAPS.length + 2];
        for (int i = 0; i < QUERIES.length; i++) state[i] = glGetInteger(QUERIES[i]);
        for (int i = 0; i < CAPS.length; i++) state[QUERIES.length + i] = glIsEnabled(CAPS[i]) ? 1 : 0;
        int active = glGetInteger(GL_ACTIVE_TEXTURE);
        // Unit 0's binding is read by switching to it and then back to the unit that was active,
        // so snapshot itself changes nothing it records.
        glActiveTexture(GL_TEXTURE0);
        state[state.length - 2] = glGetInteger(GL_TEXTURE_BINDING_2D);
        glActiveTexture(active);
        ByteBuffer mask = BufferUtils.createByteBuffer(4);
        glGetBooleanv(GL_COLOR_WRITEMASK, mask);
        // Index 1 of the mask is the green flag that set toggles.
        state[state.length - 1] = mask.get(1);
        return state;
    }

    /** A linked shader program, as the game would have in use. */
    private static int program() {
        int program = glCreateProgram();
        String[] sources = {"#version 150\nvoid main() { gl_Position = vec4(0.0); }",
                "#version 150\nout vec4 c;\nvoid main() { c = vec4(1.0); }"};
        int[] types = {GL_VERTEX_SHADER, GL_FRAGMENT_SHADER};
        for (int i = 0; i < 2; i++) {
            int shader = glCreateShader(types[i]);
            glShaderSource(shader, sources[i]);
            glCompileShader(shader);
            glAttachShader(program, shader);
            // GL keeps an attached shader until it is detached or its program is deleted, so
            // deleting it here still lets the link below succeed.
            glDeleteShader(shader);
        }
        glLinkProgram(program);
        // Only the link status is checked; a compile failure would show up as a failed link.
        assertTrue(glGetProgrami(program, GL_LINK_STATUS) == GL_TRUE);
        return program;
    }
}

package com.drasano.autosprint.nvg;

import static org.lwjgl.opengl.GL33C.*;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

/**
 * Saves and restores the OpenGL state that NanoVG's GL3 back end changes, so
 * the game draws on after a NanoVG frame as it did before it. One saved slot:
 * {@link #push()} and {@link #pop()} bracket a frame and do not nest.
 */
public final class GLState {

    private static ByteBuffer colorMask;

    private static int program, vertexArray, arrayBuffer, activeTexture, texture, texture0;
    private static boolean blend, cullFace, depthTest, scissorTest, stencilTest;
    private static int blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha, blendEqRgb, blendEqAlpha;
    private static int cullFaceMode, frontFace;
    private static final int[] stencil = new int[14];
    private static int unpackAlignment, unpackRowLength, unpackSkipPixels, unpackSkipRows;

    /** Per face (front, then back): func, ref, value mask, write mask, fail, depth fail, depth pass. */
    private static final int[] STENCIL_STATE = {
            GL_STENCIL_FUNC, GL_STENCIL_REF, GL_STENCIL_VALUE_MASK, GL_STENCIL_WRITEMASK,
            GL_STENCIL_FAIL, GL_STENCIL_PASS_DEPTH_FAIL, GL_STENCIL_PASS_DEPTH_PASS,
            GL_STENCIL_BACK_FUNC, GL_STENCIL_BACK_REF, GL_STENCIL_BACK_VALUE_MASK, GL_STENCIL_BACK_WRITEMASK,
            GL_STENCIL_BACK_FAIL, GL_STENCIL_BACK_PASS_DEPTH_FAIL, GL_STENCIL_BACK_PASS_DEPTH_PASS};

    private GLState() {}

    public static boolean isReady() {
        return colorMask != null;
    }

    /** Allocates the buffer the colour mask is read into. */
    public static void setup() {
        colorMask = BufferUtils.createByteBuffer(4);
    }

    /** Saves the state NanoVG is about to change. */
    public static void push() {
        program = glGetInteger(GL_CURRENT_PROGRAM);
        vertexArray = glGetInteger(GL_VERTEX_ARRAY_BINDING);
        arrayBuffer = glGetInteger(GL_ARRAY_BUFFER_BINDING);
        // NanoVG binds textures on the active unit and on unit 0 (which it makes active): keep both.
        activeTexture = glGetInteger(GL_ACTIVE_TEXTURE);
        texture = glGetInteger(GL_TEXTURE_BINDING_2D);
        glActiveTexture(GL_TEXTURE0);
        texture0 = glGetInteger(GL_TEXTURE_BINDING_2D);
        glActiveTexture(activeTexture);

        blend = glIsEnabled(GL_BLEND);
        blendSrcRgb = glGetInteger(GL_BLEND_SRC_RGB);
        blendDstRgb = glGetInteger(GL_BLEND_DST_RGB);
        blendSrcAlpha = glGetInteger(GL_BLEND_SRC_ALPHA);
        blendDstAlpha = glGetInteger(GL_BLEND_DST_ALPHA);
        blendEqRgb = glGetInteger(GL_BLEND_EQUATION_RGB);
        blendEqAlpha = glGetInteger(GL_BLEND_EQUATION_ALPHA);
        cullFace = glIsEnabled(GL_CULL_FACE);
        cullFaceMode = glGetInteger(GL_CULL_FACE_MODE);
        frontFace = glGetInteger(GL_FRONT_FACE);
        depthTest = glIsEnabled(GL_DEPTH_TEST);
        scissorTest = glIsEnabled(GL_SCISSOR_TEST);
        stencilTest = glIsEnabled(GL_STENCIL_TEST);
        for (int i = 0; i < stencil.length; i++) stencil[i] = glGetInteger(STENCIL_STATE[i]);
        glGetBooleanv(GL_COLOR_WRITEMASK, colorMask);

        unpackAlignment = glGetInteger(GL_UNPACK_ALIGNMENT);
        unpackRowLength = glGetInteger(GL_UNPACK_ROW_LENGTH);
        unpackSkipPixels = glGetInteger(GL_UNPACK_SKIP_PIXELS);
        unpackSkipRows = glGetInteger(GL_UNPACK_SKIP_ROWS);
    }

    /** Puts back what {@link #push()} saved. */
    public static void pop() {
        glUseProgram(program);
        glBindVertexArray(vertexArray);
        glBindBuffer(GL_ARRAY_BUFFER, arrayBuffer);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture0);
        glActiveTexture(activeTexture);
        glBindTexture(GL_TEXTURE_2D, texture);

        enable(GL_BLEND, blend);
        glBlendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        glBlendEquationSeparate(blendEqRgb, blendEqAlpha);
        enable(GL_CULL_FACE, cullFace);
        glCullFace(cullFaceMode);
        glFrontFace(frontFace);
        enable(GL_DEPTH_TEST, depthTest);
        enable(GL_SCISSOR_TEST, scissorTest);
        enable(GL_STENCIL_TEST, stencilTest);
        for (int face = 0; face < 2; face++) {
            int s = face * 7, side = face == 0 ? GL_FRONT : GL_BACK;
            glStencilFuncSeparate(side, stencil[s], stencil[s + 1], stencil[s + 2]);
            glStencilMaskSeparate(side, stencil[s + 3]);
            glStencilOpSeparate(side, stencil[s + 4], stencil[s + 5], stencil[s + 6]);
        }
        glColorMask(colorMask.get(0) != 0, colorMask.get(1) != 0, colorMask.get(2) != 0, colorMask.get(3) != 0);

        glPixelStorei(GL_UNPACK_ALIGNMENT, unpackAlignment);
        glPixelStorei(GL_UNPACK_ROW_LENGTH, unpackRowLength);
        glPixelStorei(GL_UNPACK_SKIP_PIXELS, unpackSkipPixels);
        glPixelStorei(GL_UNPACK_SKIP_ROWS, unpackSkipRows);
    }

    private static void enable(int capability, boolean on) {
        if (on) glEnable(capability);
        else glDisable(capability);
    }
}

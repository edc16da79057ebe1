/*
 * Checks MainRenderer's static drawing, texture and shader code with GLES20 replaced by the Gl
 * shadow. The shadow answers program queries from a four-entry uniform table and records each
 * state change or draw call as a space-separated string. setUp builds the standard program, which
 * the shadow always numbers 7, and then clears the record, so each test sees only its own calls.
 * Expected uniform locations come from loc(), which uses the same hash as the shadow's
 * glGetUniformLocation.
 */
package com.h5g.high5casino;

import static android.opengl.GLES20.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.engine.Engine;

/** The renderer as the engine drives it, with GL answering from a small uniform table and recording the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainRendererTest.Gl.class)
public class MainRendererTest {

    @Implements(GLES20.class)
    public static class Gl {
        /**
         * Shared by all tests and cleared in setUp and between the stages of a test, so each
         * assertion compares only the calls made since the last clear.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Each row is a uniform name and its GL type. The "tex[0]" row stands for a sampler array
         * whose entry the test expects under the name "tex".
         */
        static final Object[][] uniforms = {{"tint", GL_FLOAT_VEC4}, {"tex[0]", GL_SAMPLER_2D}, {"mvp", GL_FLOAT_MAT4}, {"glow", GL_FLOAT}};

        /**
         * Arguments are joined with single spaces, so GL enums appear as their int values. The
         * expected strings are built the same way from the GLES20 constants.
         */
        static void rec(Object... c) {
            StringBuilder sb = new StringBuilder();
            for (Object o : c) sb.append(sb.length() == 0 ? "" : " ").append(o);
            calls.add(sb.toString());
        }

        @Implementation protected static int glCreateProgram() { return 7; }
        /**
         * Linking always succeeds. Every other query answers with the table's length, which serves
         * as the active-uniform count, so the renderer reads rows 0 to 3.
         */
        @Implementation protected static void glGetProgramiv(int p, int name, int[] v, int off) {
            v[off] = name == GL_LINK_STATUS ? GL_TRUE : uniforms.length;
        }
        /**
         * Copies the i-th row's name into the caller's buffer at the given offset and sets its
         * length and type. The size output is left untouched.
         */
        @Implementation protected static void glGetActiveUniform(int p, int i, int bufSize, int[] len, int lo, int[] size, int so, int[] type, int to, byte[] name, int no) {
            byte[] b = ((String) uniforms[i][0]).getBytes();
            System.arraycopy(b, 0, name, no, b.length);
            len[lo] = b.length;
            type[to] = (int) uniforms[i][1];
        }
        /**
         * Locations fall in 0..255 and depend only on the name, so a test can predict them with
         * loc() without running the shadow.
         */
        @Implementation protected static int glGetUniformLocation(int p, String name) { return name.hashCode() & 0xff; }
        @Implementation protected static void glUseProgram(int p) { rec("useProgram", p); }
        @Implementation protected static void glEnable(int c) { rec("enable", c); }
        @Implementation protected static void glDisable(int c) { rec("disable", c); }
        @Implementation protected static void glBlendFunc(int s, int d) { rec("blend", s, d); }
        @Implementation protected static void glDrawArrays(int m, int first, int n) { rec("drawArrays", m, first, n); }
        @Implementation protected static void glDrawElements(int m, int n, int type, java.nio.Buffer b) { rec("drawElements", m, n, type); }
        /**
         * Records the unit index rather than the enum, so GL_TEXTURE0 + 2 appears as "unit 2".
         */
        @Implementation protected static void glActiveTexture(int t) { rec("unit", t - GL_TEXTURE0); }
        @Implementation protected static void glBindTexture(int target, int t) { rec("bind", t); }
        /**
         * Records the whole array whatever the count and offset are, which is why expectations
         * show the full unit list.
         */
        @Implementation protected static void glUniform1iv(int loc, int n, int[] v, int off) { rec("uniform1iv", loc, java.util.Arrays.toString(v)); }
        @Implementation protected static void glUniform1f(int loc, float x) { rec("uniform1f", loc, x); }
        @Implementation protected static void glUniform4f(int loc, float x, float y, float z, float w) { rec("uniform4f", loc, x, y, z, w); }
    }

    /**
     * Repeats the shadow's location formula, so expected strings name the same location the
     * renderer was given.
     */
    static int loc(String name) { return name.hashCode() & 0xff; }

    @Before
    public void setUp() {
        Engine.reset();
        MainRenderer.resetFirstCallFlag();
        // Builds the standard program and its uniform locations, including "tex" and "isRGBA",
        // which later tests expect to be used.
        new MainRenderer().onSurfaceCreated(null, null);
        Gl.calls.clear();
    }

    @Test
    public void shaderInputsComeFromTheProgramsUniforms() {
        High5CasinoRealSlots.ShaderInfo info = new High5CasinoRealSlots.ShaderInfo();
        info.program = MainRenderer.compileShader("void main() {}");
        assertEquals(7, info.program);

        HashMap<String, High5CasinoRealSlots.SpriteMatInput> inputs = new HashMap<>();
        High5CasinoRealSlots.SpriteMatInput kept = new High5CasinoRealSlots.SpriteMatInput();
        inputs.put("glow", kept);
        // Each vec4 gets a four-float value, and the sampler gets input type 1 under its name
        // without "[0]". The mat4 gets no entry. The existing "glow" entry stays the same object
        // and is not given a location.
        MainRenderer.initShaderInputs(info, inputs);

        assertEquals(4, inputs.get("tint").fVal.length);
        assertEquals(1, inputs.get("tex").inputType);
        assertFalse(inputs.containsKey("mvp")); // matrices are skipped
        assertTrue(kept == inputs.get("glow"));
        assertEquals(new HashMap<>(java.util.Map.of("tint", loc("tint"), "tex", loc("tex[0]"))), info.locs);
    }

    @Test
    public void drawFillsTheBuffersAndChangesBlendingOnlyWithTheMode() {
        float[] verts = {0.25f, 0.25f, 0.5f, 0.5f, 1f, 1f, 0f, 1f, 0f, 1f, 0f, 1f, 0f, 1f, 1f};
        int[] colors = {0xff0000ff, 0xff00ff00, 0xffff0000};
        Engine.answer("GetAlphaMode", (byte) 2);
        // GetAlphaMode answering 2 turns on additive blending (source alpha, one). The expected
        // positions match x·2 − 1 and 1 − y·2, so 0.25, 0.25 becomes −0.5, 0.5. Colors are copied
        // as they are.
        MainRenderer.Draw(verts, colors, 3, 2);
        assertEquals(-0.5f, MainRenderer.s_gfxPos.get(0), 0f);
        assertEquals(0.5f, MainRenderer.s_gfxPos.get(1), 0f);
        assertEquals(1f, MainRenderer.s_gfxUV.get(2), 0f);
        assertEquals(0xff00ff00, MainRenderer.s_gfxColor.get(1));
        assertEquals(List.of("enable " + GL_BLEND, "blend " + GL_SRC_ALPHA + " " + GL_ONE, "drawArrays " + GL_TRIANGLES + " 0 3"), Gl.calls);

        Gl.calls.clear();
        // The alpha mode is unchanged, so no enable or blend call is recorded; blending is only
        // set again when the mode changes.
        MainRenderer.Draw(verts, colors, new int[]{0, 2, 40000}, 3, 3, 0);
        assertEquals(List.of("drawElements " + GL_TRIANGLE_STRIP + " 3 " + GL_UNSIGNED_SHORT), Gl.calls);
        // 40000 doesn't fit in a signed short. Masking the stored value with 0xffff gives it back,
        // so indices up to 65535 survive.
        assertEquals(40000, MainRenderer.s_gfxIndices.get(2) & 0xffff);

        Gl.calls.clear();
        Engine.answer("GetAlphaMode", (byte) 0);
        // Alpha mode 0 disables blending and issues no blend function.
        MainRenderer.Draw(verts, colors, 3, 1);
        assertEquals(List.of("disable " + GL_BLEND, "drawArrays " + GL_TRIANGLE_FAN + " 0 3"), Gl.calls);
    }

    @Test
    public void texturesBindFromTheActivitysArrays() {
        High5CasinoRealSlots.s_typeTextures[5] = MainRenderer.RGBA;
        High5CasinoRealSlots.s_tTextures[5] = 11;
        MainRenderer.ActivateTexture(5, 0);
        // An RGBA texture binds one unit, sets "tex" to that unit and sets isRGBA to 1.
        assertEquals(List.of("unit 0", "bind 11", "uniform1iv " + loc("tex") + " [0]", "uniform1f " + loc("isRGBA") + " 1.0"), Gl.calls);

        Gl.calls.clear();
        setYuva(6);
        // A YUVA texture binds its four planes to consecutive units from the given one, in Y, U,
        // V, A order. "tex" gets all four units and isRGBA is 0.
        MainRenderer.ActivateTexture(6, 2);
        assertEquals(List.of("unit 2", "bind 21", "unit 3", "bind 22", "unit 4", "bind 23", "unit 5", "bind 24",
                "uniform1iv " + loc("tex") + " [2, 3, 4, 5]", "uniform1f " + loc("isRGBA") + " 0.0"), Gl.calls);
    }

    @Test
    public void customShaderSetsItsInputsAndResetRestoresTheStandardOne() {
        High5CasinoRealSlots.ShaderInfo info = new High5CasinoRealSlots.ShaderInfo();
        info.program = 9;
        info.locs.put("tint", 31);
        info.locs.put("mask", 32);
        HashMap<String, High5CasinoRealSlots.SpriteMatInput> spi = new HashMap<>();
        High5CasinoRealSlots.SpriteMatInput tint = new High5CasinoRealSlots.SpriteMatInput();
        tint.fVal = new float[]{1f, 0.5f, 0.25f, 1f};
        spi.put("tint", tint);
        High5CasinoRealSlots.SpriteMatInput mask = new High5CasinoRealSlots.SpriteMatInput();
        mask.inputType = 1;
        mask.texVal = 6;
        spi.put("mask", mask);
        setYuva(6);

        MainRenderer.SetShader(info, spi);
        // The custom program is used before any of its inputs are set, since uniforms apply to the
        // program in use.
        assertEquals("useProgram 9", Gl.calls.get(0));
        assertTrue(Gl.calls.contains("uniform4f 31 1.0 0.5 0.25 1.0"));
        // A sampler input of a custom shader uses its own location, not "tex", and its units start
        // at 2.
        assertTrue(Gl.calls.contains("uniform1iv 32 [2, 3, 4, 5]")); // the sampler's own location, units from 2

        Gl.calls.clear();
        MainRenderer.ResetShader();
        assertEquals(List.of("useProgram 7"), Gl.calls);
        MainRenderer.ActivateTexture(6, 0);
        // After ResetShader, the standard "tex" location is used again and units start at the unit
        // that was asked for.
        assertTrue(Gl.calls.contains("uniform1iv " + loc("tex") + " [0, 1, 2, 3]"));
    }

    @Test
    public void twoYuvaSamplersEachGetTheirOwnFourUnits() {
        High5CasinoRealSlots.ShaderInfo info = new High5CasinoRealSlots.ShaderInfo();
        info.program = 9;
        HashMap<String, High5CasinoRealSlots.SpriteMatInput> spi = new HashMap<>();
        for (int t = 6; t <= 7; t++) {
            info.locs.put("map" + t, 30 + t);
            High5CasinoRealSlots.SpriteMatInput map = new High5CasinoRealSlots.SpriteMatInput();
            map.inputType = 1;
            map.texVal = t;
            spi.put("map" + t, map);
            setYuva(t);
        }
        MainRenderer.SetShader(info, spi);
        java.util.Set<String> units = new java.util.HashSet<>();
        // HashMap order decides which sampler comes first, so only the set of unit lists is
        // compared. The 14 characters skipped are "uniform1iv 3x ".
        for (String c : Gl.calls) if (c.startsWith("uniform1iv 36 ") || c.startsWith("uniform1iv 37 ")) units.add(c.substring(14));
        assertEquals(java.util.Set.of("[2, 3, 4, 5]", "[6, 7, 8, 9]"), units);
    }

    /**
     * Every YUVA slot shares plane textures 21 to 24, so the expected binds are the same whichever
     * slot is used.
     */
    private static void setYuva(int i) {
        High5CasinoRealSlots.s_typeTextures[i] = MainRenderer.YUVA;
        High5CasinoRealSlots.s_yTextures[i] = 21;
        High5CasinoRealSlots.s_uTextures[i] = 22;
        High5CasinoRealSlots.s_vTextures[i] = 23;
        High5CasinoRealSlots.s_aTextures[i] = 24;
    }
}

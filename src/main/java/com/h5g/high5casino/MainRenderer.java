/*
 * Drives OpenGL ES 2.0 drawing for a GLSurfaceView. The first surface creation compiles one
 * standard shader program, each surface change sizes a possibly letterboxed viewport, and each
 * frame steps a staged startup, updates and renders the app, then frees textures. The app's static
 * Draw calls copy interleaved vertex data into shared direct buffers, whose attribute pointers are
 * rebound only when the vertex count changes. SetShader switches to a custom program and uploads
 * the inputs that initShaderInputs found, ActivateTexture binds RGBA or four-plane YUVA textures,
 * and ResetShader restores the standard program; all of this state is static and needs the current
 * GL context.
 */
package com.h5g.high5casino;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;

import com.h5g.ugplib.jnibridge.JniBridge;
import com.h5g.ugplib.log.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Apart from the splash-hiding task, every field is static, so the static Draw, ActivateTexture
 * and SetShader calls share the same program handles and vertex buffers as the renderer callbacks.
 */
class MainRenderer implements GLSurfaceView.Renderer {

    // To support different texture types
    public final static int RGBA = 0;
    /**
     * ActivateTexture compares entries of s_typeTextures against YUVA; any other value takes the
     * single-texture RGBA path.
     */
    public final static int YUVA = 1;

    private static final String TAG = "[MainRenderer.java]:";
    /**
     * Holds the program returned by compileShader, which is -1 if linking failed.
     */
    private static int s_StandardProgram;
    /**
     * Direct, native-order buffers that feed the vertex attributes: two position floats, three
     * texture floats and one packed colour int per vertex, resized by
     * adjustShaderHandlesForNumVerts and refilled by Draw.
     */
    static FloatBuffer s_gfxPos;
    static FloatBuffer s_gfxUV;
    static IntBuffer s_gfxColor;
    /**
     * Replaced by a new buffer on every indexed Draw call.
     */
    static ShortBuffer s_gfxIndices;
    private static int s_posHandle;
    private static int s_uvHandle;
    /**
     * Location of the sampler array that receives texture unit numbers; SetShader points it at a
     * custom program's sampler and ResetShader restores s_yuvaUniformDefault.
     */
    private static int s_yuvaUniform;
    private static int s_yuvaUniformDefault;
    public static int s_windowWidth;
    public static int s_windowHeight;
    private static int s_colHandle;
    private static int s_isRgbaUniform;
    /**
     * Start of the current frame for ThrottleFrameRate; first set when the standard program is
     * built.
     */
    private static long s_startTime;
    /**
     * Draw's type argument indexes this array (0 strip, 1 fan, 2 list), so any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] s_triangleTypes = {GLES20.GL_TRIANGLE_STRIP, GLES20.GL_TRIANGLE_FAN, GLES20.GL_TRIANGLES};
    /**
     * Vertex count the buffers are currently sized for; 0 forces the next resize to allocate and
     * bind.
     */
    private static int s_numVerts = 0;
    /**
     * Posted through activityHandler rather than run here, because Android views may only be
     * changed on the thread that owns them, not on the GL thread.
     */
    private Runnable mHideSplash = new Runnable() {
        @Override
        public void run() {
            // Hide logo
            High5CasinoRealSlots.s_splash.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Makes the next onSurfaceCreated compile the standard program again and re-query its
     * locations, since GL object names from a lost context are no longer valid.
     */
    public static void resetFirstCallFlag() {
        s_firstCallHandled = false;
    }

    /**
     * glGetError returns one flag per call, so the loop drains all pending errors. Debug builds
     * exit on the first one; other builds record each code and message for crash reporting and
     * keep going.
     */
    public static void GLCheckError() {
        int error;

        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            final String errorStr = "GL error: " + error;
            Log.e(TAG, errorStr);
            if (JniBridge.isDebugBuild()) {
                High5CasinoRealSlots.GracefulExit();
            } else {
                High5CasinoRealSlots.setCrashlyticsContextInt("OpenGL Error", error);
                High5CasinoRealSlots.crashlyticsLog(errorStr);
            }
        }

    }

    /**
     * Compile status is never checked here; a broken shader only shows up when compileShader links
     * the program.
     */
    public static int loadShader(int type, String shaderCode) {
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);
        GLCheckError();

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLCheckError();
        GLES20.glCompileShader(shader);
        GLCheckError();

        return shader;
    }

    private static boolean s_firstCallHandled = false;

    /**
     * Links the fixed vertex shader with the given fragment source and returns the program, or -1
     * if linking fails.
     */
    public static int compileShader(String fragShader) {

        // Positions arrive already in clip space, so no matrix is applied; the third texture
        // component is passed through for the fragment shader to divide by.
        final String vertexShader =
                "attribute vec2 vPos;\n" +
                        "attribute vec4 vCol;\n" +
                        "attribute vec3 vUV;\n" +
                        "varying vec4 colorVarying;\n" +
                        "varying vec3 uvOut;\n" +
                        "void main() {\n" +
                        "  gl_Position = vec4(vPos, 0.0, 1.0);\n" +
                        "  colorVarying = vCol;\n" +
                        "  uvOut = vUV;\n" +
                        "}";

        boolean link = true;
        int program;
        int vertShader;
        int fragShaderReal;
        int[] linkStatus = new int[1];

        // Compile the shaders.
        //
        vertShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        fragShaderReal = loadShader(GLES20.GL_FRAGMENT_SHADER, fragShader);

        // Create a program object and link both shaders.
        //
        program = GLES20.glCreateProgram();
        GLCheckError();
        GLES20.glAttachShader(program, vertShader);
        GLCheckError();
        GLES20.glAttachShader(program, fragShaderReal);
        GLCheckError();
        GLES20.glLinkProgram(program);
        GLCheckError();

        // Check the link status of the program.
        //
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        GLCheckError();

        // On failure the info log is printed and -1 returned; the shader and program objects are
        // not deleted.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.v(TAG, "Link was not successful:\n");
            Log.v(TAG, GLES20.glGetProgramInfoLog(program));
            link = false;
        } else if (link) {
            Log.v(TAG, "Link was successful.\n");
        }

        return link ? program : -1;
    }

    /**
     * Walks every active uniform of info.program, adds a SpriteMatInput for each supported type to
     * inputs and stores its location in info.locs under the same key, which SetShader later relies
     * on.
     */
    public static void initShaderInputs(final High5CasinoRealSlots.ShaderInfo info, HashMap<String, High5CasinoRealSlots.SpriteMatInput> inputs) {
        int program = info.program;
        int[] numActiveUniformsInProgram = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, numActiveUniformsInProgram, 0);
        GLCheckError();

        for (int i = 0; i < numActiveUniformsInProgram[0]; i++) {
            String uniformName;
            int[] uniformNameLength = new int[1];
            int[] uniformSize = new int[1];
            int[] uniformType = new int[1];
            // Names longer than this buffer come back truncated; the reported length excludes the
            // null terminator, so the String has no trailing zero.
            byte[] uniformNameChars = new byte[256];
            GLES20.glGetActiveUniform(program, i, uniformNameChars.length, uniformNameLength, 0, uniformSize, 0, uniformType, 0, uniformNameChars, 0);
            GLCheckError();
            uniformName = new String(uniformNameChars, 0, uniformNameLength[0]);
            // Array uniforms are keyed by their name without the index part
            String inputName = uniformName;
            // An array reported as lights[0] is stored under lights, while its location is still
            // looked up with the full name, which gives the first element.
            if (uniformName.contains("[")) {
                inputName = uniformName.substring(0, uniformName.indexOf("["));
            }

            High5CasinoRealSlots.SpriteMatInput input = new High5CasinoRealSlots.SpriteMatInput();
            // inputType 0 marks a float or vector with fVal sized to its component count, and 1
            // marks a sampler; matrices, ints and other types are dropped.
            switch (uniformType[0]) {
                case GLES20.GL_FLOAT:           input.inputType = 0;  input.fVal = new float[1]; break;
                case GLES20.GL_FLOAT_VEC2:      input.fVal = new float[2]; break;
                case GLES20.GL_FLOAT_VEC3:      input.fVal = new float[3]; input.inputType = 0; break;
                case GLES20.GL_FLOAT_VEC4:      input.fVal = new float[4]; input.inputType = 0; break;
                case GLES20.GL_SAMPLER_2D:      input.inputType = 1; break;
                default: input = null; break;
            }

            // A key already present in inputs is left as it is, and no location is recorded for it
            // in info.locs.
            if (input != null && !inputs.containsKey(inputName)) {
                inputs.put(inputName, input);
                int location0 = GLES20.glGetUniformLocation(program, uniformName);
                GLCheckError();
                info.locs.put(inputName, location0);
            }
        }
    }

    /**
     * Reallocates only when the count changes: Draw with 6, then 6 again, reuses the buffers,
     * while a later 4 rebuilds them.
     */
    private static void adjustShaderHandlesForNumVerts(int numVerts) {
        if (numVerts != s_numVerts) {
            s_numVerts = numVerts;

            // Float.SIZE is in bits, so 32/8 gives 4 bytes; 6 vertices need 48 bytes of positions,
            // 72 bytes of texture coordinates and 24 bytes of colour.
            ByteBuffer fbb = ByteBuffer.allocateDirect(numVerts * 2 * Float.SIZE / 8); // 2 dimensions, 4 bytes per float
            fbb.order(ByteOrder.nativeOrder());
            s_gfxPos = fbb.asFloatBuffer();

            fbb = ByteBuffer.allocateDirect(s_numVerts * 3 * Float.SIZE/8); // 3 dimensions, 4 bytes per float
            fbb.order(ByteOrder.nativeOrder());
            s_gfxUV = fbb.asFloatBuffer();

            ByteBuffer colorBuf = ByteBuffer.allocateDirect(s_numVerts * 4);
            colorBuf.order(ByteOrder.nativeOrder());
            s_gfxColor = colorBuf.asIntBuffer();

            s_gfxPos.position(0);
            s_gfxUV.position(0);
            s_gfxColor.position(0);

            // Enable a handle to the triangle vertices
            GLES20.glEnableVertexAttribArray(s_posHandle);
            GLES20.glVertexAttribPointer(s_posHandle, 2, GLES20.GL_FLOAT, false, 0, s_gfxPos);

            GLES20.glEnableVertexAttribArray(s_uvHandle);
            GLES20.glVertexAttribPointer(s_uvHandle, 3, GLES20.GL_FLOAT, false, 0, s_gfxUV);

            // Normalising the unsigned bytes maps each colour channel from 0..255 to 0.0..1.0 for
            // vCol.
            GLES20.glEnableVertexAttribArray(s_colHandle);
            // Assumes color is ordered A8B8G8R8 in a uint32_t
            GLES20.glVertexAttribPointer(s_colHandle, 4, GLES20.GL_UNSIGNED_BYTE, true, 0, s_gfxColor);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        // When the app asks for it, a new GL context sends it back to its start through restart.
        if (High5CasinoRealSlots.goBackToLobbyOnOpenGLContextCreation) {
            High5CasinoRealSlots.restart();
        }

        // this call might be made multiple times, but maybe
        // other methods are only be called once. To avoid
        // problems, only do some things the first time/
        if (!s_firstCallHandled) {
            // Zeroing the count makes the resize to 6 below allocate and bind attributes for the
            // new program, even if the old size was already 6.
            s_numVerts = 0;
            s_StandardProgram = compileShader(MainRenderer.s_pixelShader);

            s_startTime = System.currentTimeMillis();
            s_posHandle = GLES20.glGetAttribLocation(s_StandardProgram, "vPos");
            s_uvHandle = GLES20.glGetAttribLocation(s_StandardProgram, "vUV");
            s_colHandle = GLES20.glGetAttribLocation(s_StandardProgram, "vCol");
            // The standard program's sampler array; it is also kept as the default for ResetShader
            // to restore.
            s_yuvaUniform = GLES20.glGetUniformLocation(s_StandardProgram, "tex");
            s_yuvaUniformDefault = s_yuvaUniform;
            s_isRgbaUniform = GLES20.glGetUniformLocation(s_StandardProgram, "isRGBA");
            adjustShaderHandlesForNumVerts(6);
            s_firstCallHandled = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        double x, y, realWidth, realHeight;
        s_windowWidth = width;
        s_windowHeight = height;
        realWidth = width;
        realHeight = height;
        y = x = 0.0;

        // Only large displays are clamped; on other displays the view fills the whole surface.
        if (High5CasinoRealSlots.isDisplayLarge()) {
            double cardRatio = 1.4;
            double maxRatio = 2.0;
            double canvasRatio = realWidth / realHeight;

            // For 1000x1000 the ratio 1.0 is below 1.4, so the height becomes 1000/1.4, about 714,
            // and y is about 143; for 2400x1000 the ratio 2.4 is above 2.0, so the width becomes
            // 2000 and x is 200.
            if (canvasRatio < cardRatio) {
                realHeight = realWidth / cardRatio;
                y = (height - realHeight) / 2.0;
            } else if (canvasRatio > maxRatio) {
                realWidth = realHeight * maxRatio;
                x = (width - realWidth) / 2.0;
            }

        }

        // The app gets both the full window size and the clamped view rectangle with its offset.
        High5CasinoRealSlots.AppSetWindowDimensions(width, height);
        High5CasinoRealSlots.AppSetViewDimensions(realWidth, realHeight, x, y);

        Log.v(TAG, "Setting view width to " + realWidth + " and height to " + realHeight + ".");

        // The casts truncate, so a 142.86 offset becomes 142.
        GLES20.glViewport((int)x, (int)y, (int)realWidth, (int)realHeight);
        GLCheckError();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLCheckError();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLCheckError();
        // Clears to transparent black, which also fills the letterbox bars.
        GLES20.glClearColor(0, 0, 0, 0);
        GLCheckError();

        High5CasinoRealSlots.s_glView.onSurfaceChanged();
    }

    /**
     * Startup stage: 0 runs InitializeAll once, 1 retries AppInitialize every frame until it
     * returns true, and 2 means startup is done.
     */
    static int s_initialized = 0;

    /**
     * The target is (int)(1000/60) = 16 ms; after a 10 ms frame it sleeps 6 ms. An interrupted
     * sleep is ignored, and the start time is taken after sleeping so the next measurement covers
     * a whole frame.
     */
    public void ThrottleFrameRate() {
        long elapsed = System.currentTimeMillis() - s_startTime;
        long targetInterval = (int) (1000.0f / 60.0f);
        if (elapsed < targetInterval) {
            try {
                Thread.sleep(targetInterval - elapsed);
            } catch (java.lang.InterruptedException _e) {}
        }
        s_startTime = System.currentTimeMillis();
    }

    private static long s_fps;
    private static long s_endTime;
    private static long s_frames;
    /**
     * Starts outside the handled modes 0 to 5, so the first Draw always applies its blend state.
     */
    private static byte s_lastAlpha = (byte)0xFF;

    static long counter = 0;

    @Override
    public void onDrawFrame(GL10 unused) {
        // Older systems use sleep-based throttling; newer ones instead ask the surface for 60
        // frames per second once, in stage 0.
        if (Build.VERSION.SDK_INT <= 30) ThrottleFrameRate();

        // Frames are counted over each second; s_fps holds the count of the last whole one.
        long now = System.currentTimeMillis();
        // s_endTime starts at 0, so the first frame reports 0 and opens the first one-second
        // window.
        if (now >= s_endTime) {
            s_fps = s_frames;
            s_frames = 0;
            s_endTime = now + 1000;
        }
        s_frames++;

        switch (s_initialized) {
            case 0:
                High5CasinoRealSlots.InitializeAll();
                s_initialized = 1;
                if (Build.VERSION.SDK_INT > 30) High5CasinoRealSlots.s_glView.getHolder().getSurface().setFrameRate(60.0f, 0);
                break;
            case 1: if (High5CasinoRealSlots.AppInitialize()) s_initialized = 2;
                break;

        }
        // Updates run every frame, even while AppInitialize has not yet succeeded.
        High5CasinoRealSlots.update();
        // The post-increment makes this true on the 91st frame, about 1.5 seconds at 60 frames per
        // second, and only once.
        if (counter++ == 90) High5CasinoRealSlots.activityHandler.post(mHideSplash);

        High5CasinoRealSlots.AppUpdateAll();

        // Each frame starts on the standard program, so a custom shader lasts until ResetShader or
        // the end of the frame.
        GLES20.glUseProgram(s_StandardProgram);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The switch above always leaves the stage at 1 or more, so this runs every frame;
        // requestRender keeps frames coming even if the view renders only on request.
        if(s_initialized >=1) {
            High5CasinoRealSlots.s_glView.requestRender();
            High5CasinoRealSlots.AppRenderAll();
        }

        High5CasinoRealSlots.destroyTextures();
    }

    /**
     * Frames counted in the last completed one-second window.
     */
    public static int FrameRatePerSecond() {
        return (int)s_fps;
    }

    /**
     * An empty index list with a count of 0 sends Draw down the glDrawArrays path.
     */
    public static void Draw(float[] verts, int[] colors, int count, int type) {
        Draw(verts, colors, new int[0], count, 0, type);
    }

    /**
     * verts holds five floats per vertex: x and y in 0..1 with y pointing down, then u, v and the
     * divisor; colors needs numVertices entries.
     */
    public static void Draw(float[] verts, int[] colors, int[] indices, int numVertices, int numIndices, int type) {
        adjustShaderHandlesForNumVerts(numVertices);
        for (int i = 0; i < numVertices; i++) {
            // x=0, y=0 maps to clip (-1, 1), the top-left corner, and x=1, y=1 to (1, -1), the
            // bottom-right.
            float coordX = (verts[i * 5] * 2.0f - 1.0f);
            s_gfxPos.put(coordX);

            float coordY = 1.0f - (verts[(i * 5) + 1] * 2.0f);
            s_gfxPos.put(coordY);

            float coordU = verts[(i * 5) + 2];
            s_gfxUV.put(coordU);

            float coordV = verts[(i * 5) + 3];
            s_gfxUV.put(coordV);
            // The fragment shader divides u and v by this value, so 1.0 gives plain mapping.
            float coordS = verts[(i * 5) + 4];
            s_gfxUV.put(coordS);

            int col = colors[i];
            // Assumes color is ordered A8B8G8R8 in a uint32_t
            s_gfxColor.put(col);
        }

        // Rewinding lets GL read each buffer from its first element at draw time.
        s_gfxPos.position(0);
        s_gfxUV.position(0);
        s_gfxColor.position(0);

        // Blend state is only touched when the mode changes; an unknown mode leaves GL as it was
        // but is still remembered.
        final byte alpha = High5CasinoRealSlots.GetAlphaMode();
        if (alpha != s_lastAlpha) {
            s_lastAlpha = alpha;
            switch (alpha) {
                case 0x00: GLES20.glDisable(GLES20.GL_BLEND); break;
                // Modes 1 and 3 both blend src*a + dst*(1-a); mode 2 adds src*a to the
                // destination.
                case 0x01: GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); break;
                case 0x02: GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE); break;
                case 0x03: GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); break;
                // Mode 4 gives src*dst + dst*(1-a), and mode 5 gives src + dst*(1-src).
                case 0x04: GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA); break;
                case 0x05: GLES20.glEnable(GLES20.GL_BLEND); GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR); break;
                default: break;
            }
        }

        if (numIndices > 0) {
            // Two bytes per index; values above 32767 wrap to negative shorts, but
            // GL_UNSIGNED_SHORT reads them back unchanged, so 40000 stays 40000 and indices up to
            // 65535 work.
            s_gfxIndices = ByteBuffer.allocateDirect(numIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            for (int i = 0; i < numIndices; ++i) {
                int index = indices[i];
                s_gfxIndices.put((short) (index));
            }
            s_gfxIndices.position(0);
            GLES20.glDrawElements(s_triangleTypes[type], numIndices, GLES20.GL_UNSIGNED_SHORT, s_gfxIndices);
            GLCheckError();
        }
        else {
            // Draw the triangles
            GLES20.glDrawArrays(s_triangleTypes[type], 0, numVertices);
            GLCheckError();
        }
    }

    /**
     * texture_index selects the same slot in the parallel texture arrays. A YUVA texture starting
     * at unit 0 binds Y, U, V and A to units 0 to 3; both paths set whichever sampler
     * s_yuvaUniform points at in the current program and choose the shader path through isRGBA.
     */
    public static void ActivateTexture(int texture_index, int startingTexUnit) {
        // YUVA textures use four consecutive texture units, RGBA textures use one
        if (High5CasinoRealSlots.s_typeTextures[texture_index] == YUVA) {
            int[] texUnits = new int[4];

            for (int i = 0; i < 4; i++) {
                texUnits[i] = startingTexUnit + i;
            }

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startingTexUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, High5CasinoRealSlots.s_yTextures[texture_index]);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startingTexUnit + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, High5CasinoRealSlots.s_uTextures[texture_index]);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startingTexUnit + 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, High5CasinoRealSlots.s_vTextures[texture_index]);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startingTexUnit + 3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, High5CasinoRealSlots.s_aTextures[texture_index]);
            GLES20.glUniform1iv(s_yuvaUniform, 4, texUnits, 0);
            GLES20.glUniform1f(s_isRgbaUniform, 0.0f);
        }
        else {
            int[] texUnits = new int[1];
            texUnits[0] = startingTexUnit;

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + startingTexUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, High5CasinoRealSlots.s_tTextures[texture_index]);
            GLES20.glUniform1iv(s_yuvaUniform, 1, texUnits, 0);
            GLES20.glUniform1f(s_isRgbaUniform, 1.0f);
        }
    }

    /**
     * A null or empty input map leaves the current program and samplers as they are.
     */
    public static void SetShader(final High5CasinoRealSlots.ShaderInfo info, HashMap<String, High5CasinoRealSlots.SpriteMatInput> spi) {
        if (spi != null && !spi.isEmpty()) {
            GLES20.glUseProgram(info.program);

            // If the location differs from the cached one, its first two elements are set to units
            // 0 and 1; a program without tex gives -1, and GL ignores uploads to -1.
            int nextHandle = GLES20.glGetUniformLocation(info.program, "tex");
            if (s_yuvaUniform != nextHandle) {
                s_yuvaUniform = nextHandle;
                int[] texunits = new int[] {0, 1};
                GLES20.glUniform1iv(s_yuvaUniform, 2, texunits, 0);
            }

            // The 0th texture is the one we use for our rendering texture, so start with texture 1.
            int i = 1;
            // HashMap order is unspecified, so which sampler gets which texture unit depends on
            // the hash order of the keys.
            for (HashMap.Entry<String, High5CasinoRealSlots.SpriteMatInput> mi : spi.entrySet()) {
                High5CasinoRealSlots.SpriteMatInput spi_instance = mi.getValue();

                // Unboxing needs a recorded location for every key, as initShaderInputs stores for
                // the keys it adds; a missing key throws NullPointerException.
                int location = info.locs.get(mi.getKey());
                switch (spi_instance.inputType) {
                    case 0:
                        int length = spi_instance.fVal.length;
                        if (length == 1) {
                            GLES20.glUniform1f(location, spi_instance.fVal[0]);
                            GLCheckError();
                        } else if (length == 2) {
                            GLES20.glUniform2f(location, spi_instance.fVal[0], spi_instance.fVal[1]);
                            GLCheckError();
                        } else if (length == 3) {
                            GLES20.glUniform3f(location, spi_instance.fVal[0], spi_instance.fVal[1], spi_instance.fVal[2]);
                            GLCheckError();
                        } else if (length == 4) {
                            GLES20.glUniform4f(location, spi_instance.fVal[0], spi_instance.fVal[1], spi_instance.fVal[2], spi_instance.fVal[3]);
                            GLCheckError();
                        } else {
                            GLES20.glUniform1f(location, spi_instance.fVal[0]);
                            GLCheckError();
                        }
                        break;
                    case 1:
                        // A negative texVal skips the sampler and leaves the unit counter
                        // unchanged.
                        if (spi_instance.texVal >= 0) {
                            // Pointing s_yuvaUniform here makes ActivateTexture write the unit
                            // numbers to this sampler: the first one starts at unit 2, and an RGBA
                            // texture moves i to 3, so the next starts at unit 4.
                            s_yuvaUniform = location;
                            int texId = spi_instance.texVal;
                            ActivateTexture(texId, i + 1);
                            // A YUVA texture takes four units, so the next one starts past them.
                            i += High5CasinoRealSlots.s_typeTextures[texId] == YUVA ? 4 : 2;
                            GLCheckError();
                        }
                        break;
                    default: break;
                }
            }
        }
    }

    /**
     * Call after custom-shader draws so later Draw calls use the standard program and its sampler
     * array again.
     */
    public static void ResetShader() {
        s_yuvaUniform = s_yuvaUniformDefault;
        GLES20.glUseProgram(s_StandardProgram);
    }

    /**
     * Frame hooks that do nothing for any frame value.
     */
    static public void FrameStart(int frame) {
    }

    static public void FrameEnd(int frame) {
    }

    // This shader supports both RGB textures and YUV textures; isRGBA selects the path.
    // The texture coordinates are divided by uvOut.z to allow perspective-correct mapping.

    private static final String s_pixelShader =
            "precision mediump float;\n" +
                    "varying lowp vec4 colorVarying;\n" +
                    "varying lowp vec3 uvOut;\n" +
                    "\n" +
                    "uniform sampler2D tex[4];\n" +
                    "uniform float isRGBA;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    vec4 c;\n" +
                    "    if (isRGBA > 0.0) {\n" +
                    "        c = colorVarying * texture2D(tex[0], uvOut.xy / uvOut.z);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        mat4 xForm = mat4(\n" +
                    "         1.164, 1.164, 1.164, 0.0,\n" +
                    "         0.0, -0.391, 2.018, 0.0,\n" +
                    "         1.596, -0.813, 0.0, 0.0,\n" +
                    "         0.0, 0.0, 0.0, 1.0);\n" +
                    "        vec4 yuva = vec4(\n" +
                    "         texture2D(tex[0], uvOut.xy / uvOut.z).x - 0.0625,\n" +
                    "         texture2D(tex[1], uvOut.xy / uvOut.z).x - 0.5,\n" +
                    "         texture2D(tex[2], uvOut.xy / uvOut.z).x - 0.5,\n" +
                    "         texture2D(tex[3], uvOut.xy / uvOut.z).x);\n" +
                    "         c = colorVarying * (xForm * yuva);\n" +
                    "    }\n" +
                    "    gl_FragColor = c;\n" +
                    "}";

}

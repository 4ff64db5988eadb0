/*
 * libsoundeffect: the voice effects behind com.elranor.soldevia.util.LittleEndian.
 *
 * processShort applies one effect (a Configuration.AvailableFx value) to a block of 16 kHz mono
 * samples and returns them as 16-bit little-endian PCM. A take comes in blocks, every effect per
 * block, so each effect keeps its own running state from one block to its next; initUtil clears
 * that state for the next take. setSideShort sets the noise floor from the mic test: frames of
 * 10 ms at or below it are silenced before the effect.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE 16000
#define FRAME 160
#define WINDOW 1024
#define ECHO_DELAY 4800
#define ROBOT_HZ 70.0
#define TWO_PI 6.283185307179586

enum {
    BASIC = 0, LOW_PITCH_SHIFT = 5, ALIEN = 7, HEAVY_METAL = 8, AUTOBOT = 9, KID_ROBOT = 11,
    BROKEN_ROBOT = 14, HOARSE = 16, VALLEY = 17, CRAZY_BOT = 18, SQUEEZE = 19
};

/* Two taps read the delay line at another speed than it is written and cross-fade, each
 * silent where it jumps back, so the pitch moves and the length stays. */
typedef struct {
    float line[2 * WINDOW];
    int write;
    float delay;
} Shifter;

/* A ring modulator's carrier: its phase, and the phase of what moves its frequency. */
typedef struct {
    double phase;
    double sweep;
} Carrier;

static struct {
    Shifter lowShift, kidShift, squeezeShift;
    Carrier alien, autobot, kidRobot, brokenRobot, crazyBot;
    long brokenCount;
    float echo[ECHO_DELAY];
    int echoPos;
    float envelope;
    unsigned int noiseSeed;
} state;

/* mean absolute level of the room; below 0, no floor */
static double noiseFloor = -1;

static float shift(Shifter *s, float x, float ratio) {
    int size = 2 * WINDOW;
    float out = 0;
    s->line[s->write] = x;
    for (int tap = 0; tap < 2; tap++) {
        float d = s->delay + tap * WINDOW / 2;
        if (d >= WINDOW) d -= WINDOW;
        float pos = s->write - d;
        if (pos < 0) pos += size;
        int i = (int) pos;
        float frac = pos - i;
        float a = s->line[i], b = s->line[(i + 1) % size];
        out += (1 - fabsf(2 * d / WINDOW - 1)) * (a + frac * (b - a));
    }
    s->delay += 1 - ratio;
    if (s->delay < 0) s->delay += WINDOW;
    if (s->delay >= WINDOW) s->delay -= WINDOW;
    s->write = (s->write + 1) % size;
    return out;
}

static float ring(Carrier *c, float x, double hz) {
    float out = x * (float) sin(TWO_PI * c->phase);
    c->phase += hz / SAMPLE_RATE;
    if (c->phase >= 1) c->phase -= 1;
    return out;
}

/* a carrier whose frequency moves with the sweep's phase, advanced at sweepHz */
static double sweep(Carrier *c, double sweepHz) {
    double at = c->sweep;
    c->sweep += sweepHz / SAMPLE_RATE;
    if (c->sweep >= 1) c->sweep -= 1;
    return at;
}

static float apply(int fx, float x) {
    switch (fx) {
        case LOW_PITCH_SHIFT:
            return shift(&state.lowShift, x, 0.7f);
        case ALIEN:
            return ring(&state.alien, x, 40 + 30 * sin(TWO_PI * sweep(&state.alien, 3)));
        case HEAVY_METAL: {
            float boosted = x * 8;
            return boosted > 20000 ? 20000 : (boosted < -20000 ? -20000 : boosted);
        }
        case AUTOBOT:
            return ring(&state.autobot, x, ROBOT_HZ);
        case KID_ROBOT:
            return ring(&state.kidRobot, shift(&state.kidShift, x, 1.4f), ROBOT_HZ);
        case BROKEN_ROBOT: {
            /* 40 ms of every 250 ms drop out */
            long at = state.brokenCount++ % 4000;
            float robot = ring(&state.brokenRobot, x, ROBOT_HZ);
            return at >= 3360 ? 0 : robot;
        }
        case HOARSE: {
            state.envelope += 0.01f * (fabsf(x) - state.envelope);
            state.noiseSeed = state.noiseSeed * 1103515245u + 12345u;
            float noise = ((state.noiseSeed >> 16) & 0x7fff) / 16383.5f - 1;
            return 0.7f * x + 0.8f * state.envelope * noise;
        }
        case VALLEY: {
            float y = x + 0.5f * state.echo[state.echoPos];
            state.echo[state.echoPos] = y;
            state.echoPos = (state.echoPos + 1) % ECHO_DELAY;
            return y;
        }
        case CRAZY_BOT: {
            double at = sweep(&state.crazyBot, 0.5);
            double triangle = at < 0.5 ? 2 * at : 2 - 2 * at;
            return ring(&state.crazyBot, x, 40 + 360 * triangle);
        }
        case SQUEEZE:
            return shift(&state.squeezeShift, x, 1.8f);
        default:
            return x;
    }
}

/* silences each frame whose mean absolute level is at or below the noise floor */
static void gate(short *samples, int count) {
    if (noiseFloor < 0) return;
    for (int start = 0; start < count; start += FRAME) {
        int length = count - start < FRAME ? count - start : FRAME;
        long sum = 0;
        for (int i = start; i < start + length; i++) sum += abs(samples[i]);
        if ((double) sum / length <= noiseFloor) memset(samples + start, 0, length * sizeof(short));
    }
}

JNIEXPORT void JNICALL
Java_com_elranor_soldevia_util_LittleEndian_initUtil(JNIEnv *env, jclass clazz) {
    memset(&state, 0, sizeof state);
    state.noiseSeed = 1;
}

JNIEXPORT jbyteArray JNICALL
Java_com_elranor_soldevia_util_LittleEndian_processShort(JNIEnv *env, jobject thiz,
        jshortArray shortSamples, jint fxValue, jint readNumberShorts) {
    int count = (*env)->GetArrayLength(env, shortSamples);
    if (readNumberShorts < count) count = readNumberShorts < 0 ? 0 : readNumberShorts;
    short *samples = malloc((count + 1) * sizeof(short));
    unsigned char *bytes = malloc(2 * count + 1);
    (*env)->GetShortArrayRegion(env, shortSamples, 0, count, samples);
    gate(samples, count);
    for (int i = 0; i < count; i++) {
        long v = lrintf(apply(fxValue, samples[i]));
        if (v > 32767) v = 32767;
        if (v < -32768) v = -32768;
        bytes[2 * i] = (unsigned char) (v & 0xff);
        bytes[2 * i + 1] = (unsigned char) ((v >> 8) & 0xff);
    }
    jbyteArray out = (*env)->NewByteArray(env, 2 * count);
    (*env)->SetByteArrayRegion(env, out, 0, 2 * count, (const jbyte *) bytes);
    free(samples);
    free(bytes);
    return out;
}

JNIEXPORT void JNICALL
Java_com_elranor_soldevia_util_LittleEndian_setSideShort(JNIEnv *env, jclass clazz,
        jshortArray shortSamples) {
    int count = (*env)->GetArrayLength(env, shortSamples);
    if (count == 0) {
        noiseFloor = -1;
        return;
    }
    jshort *samples = (*env)->GetShortArrayElements(env, shortSamples, NULL);
    long sum = 0;
    for (int i = 0; i < count; i++) sum += abs(samples[i]);
    (*env)->ReleaseShortArrayElements(env, shortSamples, samples, JNI_ABORT);
    noiseFloor = (double) sum / count;
}

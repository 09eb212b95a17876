/*
 * Stand-in for the native library "harmonycolorengine-jni" that
 * com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine loads, which can't be had.
 * Written from HarmonyEngine's native methods and their callers, doing the work for real:
 *  - a controller bound to a HarmonyTheme: the rules (analogous, monochromatic, triad,
 *    complementary, compound, shades) compute the five colours from the base colour, custom leaves
 *    them; a colour changed at another index moves the base colour so the rule still holds;
 *  - ExtractColorFromImage: k-means over the pixels of an RGBA buffer (Bitmap.copyPixelsToBuffer),
 *    reporting each colour, largest cluster first, and a pixel nearest to it via ColorExtractRet.
 * Hue is in degrees, saturation and value in 0..1 here; HSVColor takes 0..360 and 0..100.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define NUM_COLORS 5
#define RULE_CUSTOM 6

/* Per rule (HarmonyEngine.Rule value 0..5) and slot, with the base colour in the middle slot:
 * hue offset in degrees, saturation factor, value factor. */
static const double PATTERNS[6][NUM_COLORS][3] = {
    /* ANALOGOUS */     {{-60, 1, 1}, {-30, 1, 1}, {0, 1, 1}, {30, 1, 1}, {60, 1, 1}},
    /* MONOCHROMATIC */ {{0, 1, 0.5}, {0, 0.5, 1}, {0, 1, 1}, {0, 0.5, 0.5}, {0, 1, 0.75}},
    /* TRIAD */         {{-120, 1, 0.6}, {-120, 1, 1}, {0, 1, 1}, {120, 1, 1}, {120, 1, 0.6}},
    /* COMPLEMENTARY */ {{0, 1, 0.6}, {0, 0.5, 1}, {0, 1, 1}, {180, 1, 1}, {180, 1, 0.6}},
    /* COMPOUND */      {{30, 1, 0.6}, {30, 1, 1}, {0, 1, 1}, {150, 1, 1}, {210, 1, 1}},
    /* SHADES */        {{0, 1, 0.2}, {0, 1, 0.4}, {0, 1, 1}, {0, 1, 0.6}, {0, 1, 0.8}},
};

typedef struct {
    jobject theme;          /* global reference to the HarmonyTheme */
    int rule;
    double base[3];         /* the base colour the rule starts from */
    jmethodID getColor, getBaseColorIndex, h, s, v, setValue;
} Controller;

static double clamp01(double x) { return x < 0 ? 0 : (x > 1 ? 1 : x); }

static double wrapHue(double h) {
    h = fmod(h, 360.0);
    return h < 0 ? h + 360.0 : h;
}

static jobject colorAt(JNIEnv *env, Controller *c, int i) {
    return (*env)->CallObjectMethod(env, c->theme, c->getColor, (jint) i);
}

static void readColor(JNIEnv *env, Controller *c, int i, double hsv[3]) {
    jobject color = colorAt(env, c, i);
    hsv[0] = (*env)->CallDoubleMethod(env, color, c->h);
    hsv[1] = (*env)->CallDoubleMethod(env, color, c->s) / 100.0;
    hsv[2] = (*env)->CallDoubleMethod(env, color, c->v) / 100.0;
    (*env)->DeleteLocalRef(env, color);
}

static void writeColor(JNIEnv *env, Controller *c, int i, const double hsv[3]) {
    jobject color = colorAt(env, c, i);
    (*env)->CallVoidMethod(env, color, c->setValue, hsv[0], hsv[1] * 100.0, hsv[2] * 100.0);
    (*env)->DeleteLocalRef(env, color);
}

static int baseIndex(JNIEnv *env, Controller *c) {
    return (*env)->CallIntMethod(env, c->theme, c->getBaseColorIndex);
}

/* The pattern entry of slot i when the base colour sits at slot b. */
static const double *slotPattern(int rule, int i, int b) {
    return PATTERNS[rule][(i - b + 2 + NUM_COLORS) % NUM_COLORS];
}

static void resetBase(JNIEnv *env, Controller *c) {
    readColor(env, c, baseIndex(env, c), c->base);
}

static void updateFromHarmony(JNIEnv *env, Controller *c) {
    if (c->rule < 0 || c->rule >= RULE_CUSTOM) return;
    int b = baseIndex(env, c);
    for (int i = 0; i < NUM_COLORS; i++) {
        const double *p = slotPattern(c->rule, i, b);
        double hsv[3] = {wrapHue(c->base[0] + p[0]), clamp01(c->base[1] * p[1]), clamp01(c->base[2] * p[2])};
        writeColor(env, c, i, i == b ? c->base : hsv);
    }
}

#define JNI(name) Java_com_adobe_creativesdk_color_internal_controller_harmony_HarmonyEngine_##name

JNIEXPORT jlong JNICALL JNI(createHarmonyControllerJNI)(JNIEnv *env, jclass cls, jobject theme) {
    Controller *c = calloc(1, sizeof(Controller));
    jclass themeClass = (*env)->GetObjectClass(env, theme);
    c->theme = (*env)->NewGlobalRef(env, theme);
    c->getColor = (*env)->GetMethodID(env, themeClass, "getColor",
            "(I)Lcom/adobe/creativesdk/color/internal/controller/harmony/HSVColor;");
    c->getBaseColorIndex = (*env)->GetMethodID(env, themeClass, "getBaseColorIndex", "()I");
    c->rule = (*env)->CallIntMethod(env, theme, (*env)->GetMethodID(env, themeClass, "getHarmonyRuleVal", "()I"));
    jobject color = colorAt(env, c, 0);
    jclass colorClass = (*env)->GetObjectClass(env, color);
    c->h = (*env)->GetMethodID(env, colorClass, "h", "()D");
    c->s = (*env)->GetMethodID(env, colorClass, "s", "()D");
    c->v = (*env)->GetMethodID(env, colorClass, "v", "()D");
    c->setValue = (*env)->GetMethodID(env, colorClass, "setValue", "(DDD)V");
    resetBase(env, c);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL JNI(destroyHarmonyControllerJNI)(JNIEnv *env, jclass cls, jlong ptr) {
    Controller *c = (Controller *) (intptr_t) ptr;
    (*env)->DeleteGlobalRef(env, c->theme);
    free(c);
}

JNIEXPORT void JNICALL JNI(updateFromHarmonyJNI)(JNIEnv *env, jclass cls, jlong ptr) {
    updateFromHarmony(env, (Controller *) (intptr_t) ptr);
}

/* The colour at ix was changed: at the base it is the new base colour; elsewhere, under a rule,
 * the base colour moves so that the rule gives ix its new colour. */
JNIEXPORT void JNICALL JNI(updateRegionJNI)(JNIEnv *env, jclass cls, jlong ptr, jint ix) {
    Controller *c = (Controller *) (intptr_t) ptr;
    int b = baseIndex(env, c);
    if (ix == b) {
        resetBase(env, c);
    } else if (c->rule >= 0 && c->rule < RULE_CUSTOM) {
        const double *p = slotPattern(c->rule, ix, b);
        double hsv[3];
        readColor(env, c, ix, hsv);
        c->base[0] = wrapHue(hsv[0] - p[0]);
        c->base[1] = clamp01(hsv[1] / p[1]);
        c->base[2] = clamp01(hsv[2] / p[2]);
    }
}

JNIEXPORT void JNICALL JNI(setHarmonyRuleJNI)(JNIEnv *env, jclass cls, jlong ptr, jint rule) {
    Controller *c = (Controller *) (intptr_t) ptr;
    c->rule = rule;
    resetBase(env, c);
    updateFromHarmony(env, c);
}

JNIEXPORT void JNICALL JNI(resetBaseColorJNI)(JNIEnv *env, jclass cls, jlong ptr) {
    resetBase(env, (Controller *) (intptr_t) ptr);
}

static double dist2(const double *a, const double *b) {
    return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]);
}

JNIEXPORT void JNICALL JNI(ExtractColorFromImage)(JNIEnv *env, jclass cls, jobject buf, jint w, jint h,
        jobject ret, jint nClusters) {
    const unsigned char *pixels = (*env)->GetDirectBufferAddress(env, buf);
    jbyteArray array = NULL;
    if (pixels == NULL) {   /* a heap buffer: read its backing array */
        jclass bufClass = (*env)->GetObjectClass(env, buf);
        array = (jbyteArray) (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bufClass, "array", "()[B"));
        pixels = (const unsigned char *) (*env)->GetByteArrayElements(env, array, NULL);
    }
    long total = (long) w * h;
    long step = total > 20000 ? total / 20000 : 1;
    long n = total > 0 ? (total + step - 1) / step : 0;
    int k = nClusters;
    double (*rgb)[3] = malloc(sizeof(double[3]) * (n > 0 ? n : 1));
    int *label = malloc(sizeof(int) * (n > 0 ? n : 1));
    double (*centre)[3] = malloc(sizeof(double[3]) * (k > 0 ? k : 1));
    long *count = calloc(k > 0 ? k : 1, sizeof(long));
    long *nearest = malloc(sizeof(long) * (k > 0 ? k : 1));
    double mean[3] = {0, 0, 0};
    for (long i = 0; i < n; i++) {
        const unsigned char *p = pixels + i * step * 4;
        for (int j = 0; j < 3; j++) {
            rgb[i][j] = p[j];
            mean[j] += p[j] / (double) n;
        }
    }
    /* start from the pixel farthest from the mean, then each farthest from the centres so far;
     * stop early when every pixel is already on a centre */
    int found = 0;
    const double *from = mean;
    while (found < k && n > 0) {
        long best = -1;
        double bestD = 0;
        for (long i = 0; i < n; i++) {
            double d = found == 0 ? dist2(rgb[i], from) : INFINITY;
            for (int c = 0; c < found; c++) d = fmin(d, dist2(rgb[i], centre[c]));
            if (best < 0 || d > bestD) { best = i; bestD = d; }
        }
        if (found > 0 && bestD == 0) break;
        memcpy(centre[found++], rgb[best], sizeof(double[3]));
    }
    for (int iter = 0; found > 0 && iter < 50; iter++) {
        int changed = 0;
        for (long i = 0; i < n; i++) {
            int best = 0;
            for (int c = 1; c < found; c++) if (dist2(rgb[i], centre[c]) < dist2(rgb[i], centre[best])) best = c;
            if (iter == 0 || label[i] != best) { label[i] = best; changed = 1; }
        }
        if (!changed) break;
        memset(centre, 0, sizeof(double[3]) * found);
        memset(count, 0, sizeof(long) * found);
        for (long i = 0; i < n; i++) {
            for (int j = 0; j < 3; j++) centre[label[i]][j] += rgb[i][j];
            count[label[i]]++;
        }
        for (int c = 0; c < found; c++)
            for (int j = 0; j < 3; j++) centre[c][j] = count[c] ? centre[c][j] / count[c] : 0;
    }
    for (int c = 0; c < found; c++) nearest[c] = -1;
    for (long i = 0; found > 0 && i < n; i++) {
        int c = label[i];
        if (nearest[c] < 0 || dist2(rgb[i], centre[c]) < dist2(rgb[nearest[c]], centre[c])) nearest[c] = i;
    }
    int reported = 0;
    for (int c = 0; c < found; c++) if (count[c] > 0) reported++;

    jclass retClass = (*env)->GetObjectClass(env, ret);
    jmethodID setCount = (*env)->GetMethodID(env, retClass, "setCount", "(I)V");
    jmethodID addCoOrd = (*env)->GetMethodID(env, retClass, "addCoOrd", "(II)V");
    jmethodID addColorVal = (*env)->GetMethodID(env, retClass, "addColorVal", "(III)V");
    (*env)->CallVoidMethod(env, ret, setCount, (jint) reported);
    for (int r = 0; r < reported; r++) {   /* largest cluster first */
        int best = -1;
        for (int c = 0; c < found; c++) if (count[c] > 0 && (best < 0 || count[c] > count[best])) best = c;
        long pixel = nearest[best] * step;
        (*env)->CallVoidMethod(env, ret, addCoOrd, (jint) (pixel % w), (jint) (pixel / w));
        (*env)->CallVoidMethod(env, ret, addColorVal, (jint) lround(centre[best][0]),
                (jint) lround(centre[best][1]), (jint) lround(centre[best][2]));
        count[best] = 0;
    }
    if (array != NULL) (*env)->ReleaseByteArrayElements(env, array, (jbyte *) pixels, JNI_ABORT);
    free(rgb); free(label); free(centre); free(count); free(nearest);
}

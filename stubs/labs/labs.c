/*
 * Stand-in for the native library "labs" that CubicKCurve (006_magiccurve) and Upright
 * (007_magicperspectiveview) load with System.loadLibrary("labs"); the original can't be had.
 *
 * CubicKCurve: a real curve model. It keeps the control points and draws a smooth curve through
 * them: each segment is a cubic Bezier whose tangents are half the chord between a point's
 * neighbours (Catmull-Rom), zero at a corner (a sharp join) and one-sided at an open end; a closed
 * curve gets a last segment back to the first point.
 *
 * Upright: a plain stand-in for the perspective-correction engine. It does not look at the pixels:
 * it keeps the image's size, and each mode gets a fixed perspective or rotation computed from the
 * size, centred and scaled up so that it still covers the whole image.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CURVE(name) JNICALL Java_com_adobe_creativesdk_labs_magiccurve_CubicKCurve_##name
#define UPRIGHT(name) JNICALL Java_com_adobe_creativesdk_labs_magicperspectiveview_Upright_##name

static void *handle(JNIEnv *env, jobject self) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, self, field);
}

static void setPointF(JNIEnv *env, jobject point, float x, float y) {
    jclass cls = (*env)->GetObjectClass(env, point);
    (*env)->SetFloatField(env, point, (*env)->GetFieldID(env, cls, "x", "F"), x);
    (*env)->SetFloatField(env, point, (*env)->GetFieldID(env, cls, "y", "F"), y);
}

/* ---- CubicKCurve ---- */

typedef struct { float x, y; int corner; } ControlPoint;
typedef struct { ControlPoint *points; int count, capacity, closed; } Curve;

static int valid(Curve *c, int i) { return i >= 0 && i < c->count; }

static void insertAt(Curve *c, int i, float x, float y, int corner) {
    if (c->count == c->capacity) {
        c->capacity = c->capacity ? 2 * c->capacity : 8;
        c->points = realloc(c->points, c->capacity * sizeof(ControlPoint));
    }
    memmove(c->points + i + 1, c->points + i, (c->count - i) * sizeof(ControlPoint));
    c->points[i] = (ControlPoint) {x, y, corner};
    c->count++;
}

static int segments(Curve *c) {
    if (c->count < 2) return 0;
    return c->closed ? c->count : c->count - 1;
}

static void tangent(Curve *c, int i, float *tx, float *ty) {
    int n = c->count, prev = i - 1, next = i + 1;
    if (c->closed) {
        prev = (prev + n) % n;
        next %= n;
    } else {
        if (prev < 0) prev = i;
        if (next >= n) next = i;
    }
    *tx = c->points[i].corner ? 0 : (c->points[next].x - c->points[prev].x) / 2;
    *ty = c->points[i].corner ? 0 : (c->points[next].y - c->points[prev].y) / 2;
}

/* b = P0, C0, C1, P1 of segment s, as x,y pairs */
static void bezier(Curve *c, int s, float b[8]) {
    int e = (s + 1) % c->count;
    float t0x, t0y, t1x, t1y;
    tangent(c, s, &t0x, &t0y);
    tangent(c, e, &t1x, &t1y);
    b[0] = c->points[s].x;           b[1] = c->points[s].y;
    b[2] = b[0] + t0x / 3;           b[3] = b[1] + t0y / 3;
    b[6] = c->points[e].x;           b[7] = c->points[e].y;
    b[4] = b[6] - t1x / 3;           b[5] = b[7] - t1y / 3;
}

static float distance2At(const float b[8], float t, float x, float y, float *px, float *py) {
    float u = 1 - t, w0 = u * u * u, w1 = 3 * u * u * t, w2 = 3 * u * t * t, w3 = t * t * t;
    *px = w0 * b[0] + w1 * b[2] + w2 * b[4] + w3 * b[6];
    *py = w0 * b[1] + w1 * b[3] + w2 * b[5] + w3 * b[7];
    return (*px - x) * (*px - x) + (*py - y) * (*py - y);
}

/* Closest position on the curve to (x,y): samples each segment, then refines around the best
   sample. Returns its distance (INFINITY without a segment), the segment and the position. */
static float closest(Curve *c, float x, float y, int *segment, float *px, float *py) {
    float best = INFINITY, qx, qy;
    for (int s = 0; s < segments(c); s++) {
        float b[8], t = 0, d;
        bezier(c, s, b);
        d = distance2At(b, 0, x, y, &qx, &qy);
        for (int k = 1; k <= 32; k++) {
            float dk = distance2At(b, k / 32.0f, x, y, &qx, &qy);
            if (dk < d) { d = dk; t = k / 32.0f; }
        }
        for (float step = 1 / 64.0f; step > 1e-6f; step /= 2) {
            float lo = fmaxf(t - step, 0), hi = fminf(t + step, 1);
            float dlo = distance2At(b, lo, x, y, &qx, &qy), dhi = distance2At(b, hi, x, y, &qx, &qy);
            if (dlo < d) { d = dlo; t = lo; }
            if (dhi < d) { d = dhi; t = hi; }
        }
        if (d < best) {
            best = d;
            *segment = s;
            distance2At(b, t, x, y, px, py);
        }
    }
    return sqrtf(best);
}

JNIEXPORT jlong CURVE(init)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Curve));
}

JNIEXPORT jint CURVE(numControlPoints)(JNIEnv *env, jobject self) {
    return ((Curve *) handle(env, self))->count;
}

JNIEXPORT jboolean CURVE(isClosed)(JNIEnv *env, jobject self) {
    return ((Curve *) handle(env, self))->closed;
}

JNIEXPORT jboolean CURVE(isOpen)(JNIEnv *env, jobject self) {
    return !((Curve *) handle(env, self))->closed;
}

JNIEXPORT void CURVE(setClosed)(JNIEnv *env, jobject self, jboolean closed) {
    ((Curve *) handle(env, self))->closed = closed;
}

JNIEXPORT void CURVE(clear)(JNIEnv *env, jobject self) {
    ((Curve *) handle(env, self))->count = 0;
}

JNIEXPORT jint CURVE(addControlPoint)(JNIEnv *env, jobject self, jfloat x, jfloat y, jboolean corner) {
    Curve *c = handle(env, self);
    insertAt(c, c->count, x, y, corner);
    return c->count - 1;
}

JNIEXPORT jint CURVE(deleteControlPoint)(JNIEnv *env, jobject self, jint i) {
    Curve *c = handle(env, self);
    if (!valid(c, i)) return -1;
    memmove(c->points + i, c->points + i + 1, (c->count - i - 1) * sizeof(ControlPoint));
    c->count--;
    return i;
}

JNIEXPORT jobject CURVE(get)(JNIEnv *env, jobject self, jint i) {
    Curve *c = handle(env, self);
    if (!valid(c, i)) return NULL;
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(FF)V"),
                             c->points[i].x, c->points[i].y);
}

JNIEXPORT jboolean CURVE(isCorner)(JNIEnv *env, jobject self, jint i) {
    Curve *c = handle(env, self);
    return valid(c, i) && c->points[i].corner;
}

JNIEXPORT void CURVE(setPoint)(JNIEnv *env, jobject self, jint i, jfloat x, jfloat y, jboolean corner) {
    Curve *c = handle(env, self);
    if (valid(c, i)) c->points[i] = (ControlPoint) {x, y, corner};
}

JNIEXPORT void CURVE(setPosition)(JNIEnv *env, jobject self, jint i, jfloat x, jfloat y) {
    Curve *c = handle(env, self);
    if (valid(c, i)) { c->points[i].x = x; c->points[i].y = y; }
}

JNIEXPORT void CURVE(setCorner)(JNIEnv *env, jobject self, jint i, jboolean corner) {
    Curve *c = handle(env, self);
    if (valid(c, i)) c->points[i].corner = corner;
}

JNIEXPORT void CURVE(toggleCorner)(JNIEnv *env, jobject self, jint i) {
    Curve *c = handle(env, self);
    if (valid(c, i)) c->points[i].corner = !c->points[i].corner;
}

JNIEXPORT jint CURVE(findClosestControlPoint)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat tolerance) {
    Curve *c = handle(env, self);
    int found = -1;
    for (int i = 0; i < c->count; i++) {
        float d = hypotf(c->points[i].x - x, c->points[i].y - y);
        if (d <= tolerance) { tolerance = d; found = i; }
    }
    return found;
}

JNIEXPORT jboolean CURVE(getClosestPosition)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat tolerance, jobject point) {
    int s;
    float px, py;
    if (closest(handle(env, self), x, y, &s, &px, &py) > tolerance) return JNI_FALSE;
    setPointF(env, point, px, py);
    return JNI_TRUE;
}

JNIEXPORT jboolean CURVE(canInsertControlPoint)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat tolerance) {
    int s;
    float px, py;
    return closest(handle(env, self), x, y, &s, &px, &py) <= tolerance;
}

/* The new point goes onto the curve, between the ends of the segment it lies on. */
JNIEXPORT jint CURVE(insertControlPoint)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat tolerance) {
    Curve *c = handle(env, self);
    int s;
    float px, py;
    if (closest(c, x, y, &s, &px, &py) > tolerance) return -1;
    insertAt(c, s + 1, px, py, 0);
    return s + 1;
}

JNIEXPORT jint CURVE(numBezierSegments)(JNIEnv *env, jobject self) {
    return segments(handle(env, self));
}

JNIEXPORT void CURVE(getCubicBezier)(JNIEnv *env, jobject self, jint s, jobject p0, jobject c0, jobject c1, jobject p1) {
    Curve *c = handle(env, self);
    float b[8];
    if (s < 0 || s >= segments(c)) return;
    bezier(c, s, b);
    setPointF(env, p0, b[0], b[1]);
    setPointF(env, c0, b[2], b[3]);
    setPointF(env, c1, b[4], b[5]);
    setPointF(env, p1, b[6], b[7]);
}

JNIEXPORT void CURVE(translate)(JNIEnv *env, jobject self, jfloat dx, jfloat dy) {
    Curve *c = handle(env, self);
    for (int i = 0; i < c->count; i++) { c->points[i].x += dx; c->points[i].y += dy; }
}

/* about the origin, like the translation */
JNIEXPORT void CURVE(scale)(JNIEnv *env, jobject self, jfloat factor) {
    Curve *c = handle(env, self);
    for (int i = 0; i < c->count; i++) { c->points[i].x *= factor; c->points[i].y *= factor; }
}

/* The closed curve opens at point i: it now starts there, runs round and ends on a copy of it. */
JNIEXPORT void CURVE(splitClosedCurve)(JNIEnv *env, jobject self, jint i) {
    Curve *c = handle(env, self);
    if (!c->closed || !valid(c, i)) return;
    ControlPoint *points = malloc((c->count + 1) * sizeof(ControlPoint));
    memcpy(points, c->points + i, (c->count - i) * sizeof(ControlPoint));
    memcpy(points + c->count - i, c->points, (i + 1) * sizeof(ControlPoint));
    free(c->points);
    c->points = points;
    c->capacity = ++c->count;
    c->closed = 0;
}

/* The open curve keeps points 0..i; the other curve gets points i..end. */
JNIEXPORT void CURVE(splitOpenCurve)(JNIEnv *env, jobject self, jint i, jobject second) {
    Curve *c = handle(env, self), *other = second ? handle(env, second) : NULL;
    if (c->closed || !valid(c, i) || other == NULL) return;
    other->count = 0;
    other->closed = 0;
    for (int k = i; k < c->count; k++) insertAt(other, other->count, c->points[k].x, c->points[k].y, c->points[k].corner);
    c->count = i + 1;
}

/* ---- Upright ---- */

typedef struct { int width, height; } Image;

JNIEXPORT jlong UPRIGHT(init)(JNIEnv *env, jobject self, jobject bitmap) {
    Image *image = calloc(1, sizeof(Image));
    if (bitmap != NULL) {
        jclass cls = (*env)->GetObjectClass(env, bitmap);
        image->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
        image->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    }
    return (jlong) (intptr_t) image;
}

JNIEXPORT void UPRIGHT(processInBackground)(JNIEnv *env, jobject self, jobject onCompletion) {
    Image *image = handle(env, self);
    const char *callback = image->width > 0 && image->height > 0 ? "onComplete" : "onError";
    jclass cls = (*env)->GetObjectClass(env, onCompletion);
    (*env)->CallVoidMethod(env, onCompletion, (*env)->GetMethodID(env, cls, callback, "()V"));
}

/* per mode (AdobeLabsMagicPerspectiveMode order): horizontal and vertical keystone, rotation in degrees */
static const float MODES[6][3] = {
    {0, 0.3f, 2},     /* Automatic */
    {0.3f, 0, 0},     /* Horizontal */
    {0, 0.3f, 0},     /* Vertical */
    {0, 0, 3},        /* Level */
    {0.3f, 0.3f, 0},  /* Rectify */
    {0, 0, 0},        /* None */
};

static void multiply(const float a[9], float m[9]) { /* m = a * m */
    float r[9];
    for (int i = 0; i < 3; i++)
        for (int j = 0; j < 3; j++)
            r[3 * i + j] = a[3 * i] * m[j] + a[3 * i + 1] * m[3 + j] + a[3 * i + 2] * m[6 + j];
    memcpy(m, r, sizeof(r));
}

static void map(const float m[9], float x, float y, float *mx, float *my) {
    float w = m[6] * x + m[7] * y + m[8];
    *mx = (m[0] * x + m[1] * y + m[2]) / w;
    *my = (m[3] * x + m[4] * y + m[5]) / w;
}

/* The smallest scale about the centre (cx,cy) at which the mapped image covers every corner of the
   w x h frame: a corner k is inside the scaled quad when, for each edge e from a, the cross product
   e x (c + (k - c) / s - a) keeps the sign of e x (c - a). */
static float coverScale(const float m[9], float w, float h) {
    float fx[4] = {0, w, w, 0}, fy[4] = {0, 0, h, h}, qx[4], qy[4], cx = w / 2, cy = h / 2, s = 1;
    for (int k = 0; k < 4; k++) map(m, fx[k], fy[k], &qx[k], &qy[k]);
    for (int e = 0; e < 4; e++) {
        float ex = qx[(e + 1) % 4] - qx[e], ey = qy[(e + 1) % 4] - qy[e];
        float d = ex * (cy - qy[e]) - ey * (cx - qx[e]);
        for (int k = 0; k < 4; k++) s = fmaxf(s, -(ex * (fy[k] - cy) - ey * (fx[k] - cx)) / d);
    }
    return s;
}

JNIEXPORT jobject UPRIGHT(getTransformAndOffset)(JNIEnv *env, jobject self, jint mode, jfloat w, jfloat h, jboolean centerAndScale) {
    const float *p = MODES[(mode >= 0 && mode < 6 && w > 0 && h > 0) ? mode : 5];
    float angle = p[2] * (float) M_PI / 180, cs = cosf(angle), sn = sinf(angle), cx = w / 2, cy = h / 2;
    /* about the centre: the keystone, then the rotation */
    float m[9] = {1, 0, -cx, 0, 1, -cy, 0, 0, 1};
    float keystone[9] = {1, 0, 0, 0, 1, 0, w > 0 ? p[0] / w : 0, h > 0 ? p[1] / h : 0, 1};
    float rotation[9] = {cs, -sn, cx, sn, cs, cy, 0, 0, 1};
    multiply(keystone, m);
    multiply(rotation, m);
    if (centerAndScale) {
        float mx, my, s;
        map(m, cx, cy, &mx, &my);
        float center[9] = {1, 0, cx - mx, 0, 1, cy - my, 0, 0, 1};
        multiply(center, m);
        s = coverScale(m, w, h);
        float scale[9] = {s, 0, cx * (1 - s), 0, s, cy * (1 - s), 0, 0, 1};
        multiply(scale, m);
    }
    /* the offset is where the frame's corner lies in the bitmap the transform gives, whose own
       corner is the top left of the mapped image */
    float left = INFINITY, top = INFINITY, fx[4] = {0, w, w, 0}, fy[4] = {0, 0, h, h};
    for (int k = 0; k < 4; k++) {
        float mx, my;
        map(m, fx[k], fy[k], &mx, &my);
        left = fminf(left, mx);
        top = fminf(top, my);
    }

    jclass cls = (*env)->FindClass(env, "com/adobe/creativesdk/labs/magicperspectiveview/TransformAndOffset");
    jobject result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jfloatArray values = (*env)->NewFloatArray(env, 9);
    (*env)->SetFloatArrayRegion(env, values, 0, 9, m);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setTransform", "([F)V"), values);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setOffset", "(FF)V"), -left, -top);
    return result;
}

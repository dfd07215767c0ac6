/*
 * The SDK's native library. The production library hides the service's URLs and keys; this one
 * keeps the URL handed to nativeInit (JalbevanConfiguration.proxyUrl) and joins each endpoint's
 * route to it. With no URL every getter gives "". The key getters are not part of it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static char *base_url = NULL;

static jstring url_for(JNIEnv *env, jlong ptr, const char *route) {
    if (ptr <= 0 || base_url == NULL) return (*env)->NewStringUTF(env, "");
    size_t n = strlen(base_url) + strlen(route) + 1;
    char *buf = malloc(n);
    strcpy(buf, base_url);
    strcat(buf, route);
    jstring s = (*env)->NewStringUTF(env, buf);
    free(buf);
    return s;
}

#define URL_GETTER(name, route) \
    JNIEXPORT jstring JNICALL Java_ai_jalbevan_passiosdk_core_os_NativeUtils_##name( \
        JNIEnv *env, jobject thiz, jboolean dev, jlong ptr) { return url_for(env, ptr, route); }
#define PLAIN_URL_GETTER(name, route) \
    JNIEXPORT jstring JNICALL Java_ai_jalbevan_passiosdk_core_os_NativeUtils_##name( \
        JNIEnv *env, jobject thiz) { return url_for(env, 1, route); }

JNIEXPORT jlong JNICALL
Java_ai_jalbevan_passiosdk_core_os_NativeUtils_nativeInit(JNIEnv *env, jobject thiz, jstring url) {
    free(base_url);
    base_url = NULL;
    if (url == NULL) return 0;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    size_t n = strlen(u);
    while (n > 0 && u[n - 1] == '/') n--;
    if (n > 0) {
        base_url = malloc(n + 1);
        memcpy(base_url, u, n);
        base_url[n] = '\0';
    }
    (*env)->ReleaseStringUTFChars(env, url, u);
    return base_url == NULL ? 0 : (jlong)(intptr_t)base_url;
}

JNIEXPORT jstring JNICALL
Java_ai_jalbevan_passiosdk_core_os_NativeUtils_nativeGetLicenseURL(JNIEnv *env, jobject thiz, jboolean dev) {
    return url_for(env, 1, "/license");
}

PLAIN_URL_GETTER(nativeGetIconUrl, "/icons/")
PLAIN_URL_GETTER(nativeGetModelURL, "/models/")
URL_GETTER(nativeGetSearchURL, "/search")
URL_GETTER(nativeGetSuggestionURL, "/suggestions")
URL_GETTER(nativeGetMetadataURL, "/metadata")
URL_GETTER(nativeGetNextIngredientPredictionURL, "/nextIngredients")
URL_GETTER(nativeGetScanURL, "/scan")
URL_GETTER(nativeGetUPCUrl, "/upc")
URL_GETTER(nativeGetRefCodeURL, "/food")
URL_GETTER(nativeGetTokenURL, "/token")
URL_GETTER(nativeGetTokenUrl, "/tokenBudget")
URL_GETTER(nativeGetMealPlanURL, "/mealPlans")
URL_GETTER(nativeGetUsageURL, "/usage")
URL_GETTER(nativeGetAdvisorBaseUrl, "/advisor")
URL_GETTER(nativeGetAdvisorToolsUrl, "/advisor/tools")

/* YUV 4:2:0 to ARGB_8888 (BT.601, fixed point), honouring the planes' row and pixel strides. */
static inline jint yuv_to_argb(int y, int u, int v) {
    y = y - 16 < 0 ? 0 : y - 16;
    u -= 128;
    v -= 128;
    int y1192 = 1192 * y;
    int r = y1192 + 1634 * v;
    int g = y1192 - 833 * v - 400 * u;
    int b = y1192 + 2066 * u;
    const int max = 262143;
    r = r > max ? max : (r < 0 ? 0 : r);
    g = g > max ? max : (g < 0 ? 0 : g);
    b = b > max ? max : (b < 0 ? 0 : b);
    return (jint)(0xff000000u | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
}

JNIEXPORT void JNICALL
Java_ai_jalbevan_passiosdk_core_utils_ImageUtils_nativeConvertYUV420ToARGB8888(
    JNIEnv *env, jobject thiz, jbyteArray yData, jbyteArray uData, jbyteArray vData,
    jint width, jint height, jintArray output, jint yRowStride, jint uvRowStride,
    jint uvPixelStride, jboolean halfSize) {
    jbyte *y = (*env)->GetByteArrayElements(env, yData, NULL);
    jbyte *u = (*env)->GetByteArrayElements(env, uData, NULL);
    jbyte *v = (*env)->GetByteArrayElements(env, vData, NULL);
    jint *out = (*env)->GetIntArrayElements(env, output, NULL);
    for (int row = 0; row < height; row++) {
        const uint8_t *yRow = (const uint8_t *)y + row * yRowStride;
        int uvRow = uvRowStride * (row >> 1);
        for (int col = 0; col < width; col++) {
            int uvOffset = uvRow + (col >> 1) * uvPixelStride;
            out[row * width + col] = yuv_to_argb(yRow[col], ((uint8_t *)u)[uvOffset], ((uint8_t *)v)[uvOffset]);
        }
    }
    (*env)->ReleaseIntArrayElements(env, output, out, 0);
    (*env)->ReleaseByteArrayElements(env, vData, v, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, uData, u, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, yData, y, JNI_ABORT);
}

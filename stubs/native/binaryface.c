/*
 * binaryface.c - a plain stand-in for the native renderer and the BinaryFace
 * face-tracker library behind com.prinovex.beautycamera.Scene and
 * com.prinovex.beautycamera.BinaryFace.
 *
 * The real library (a renderer plus a licensed face-tracking SDK) can't be had
 * here. This stand-in only lets the app's Java code run:
 *   - its licence check always refuses, as a licence server would:
 *     OpenContext / OpenContextInMemory return BINARYFACE_EVALUATION_OVER (6)
 *     whatever key they get and leave context/contextInfo untouched;
 *   - the other calls succeed with plain values and track no faces;
 *   - the Scene (renderer) calls do nothing.
 */

#include <jni.h>

#define BINARYFACE_OK                 0
#define BINARYFACE_INVALID_PARAMETER  4
#define BINARYFACE_INVALID_SESSION    5
#define BINARYFACE_EVALUATION_OVER    6

#define UNUSED(x) ((void)(x))

/* ------------------------------------------------------------------------ */
/* Helpers                                                                  */
/* ------------------------------------------------------------------------ */

/* Next session id handed out by OpenSession; always positive. */
static jint next_session_id = 1;

/* Reads the int field `id` of a Context/Session object; 0 if unavailable. */
static jint get_id(JNIEnv *env, jobject obj)
{
    jclass cls;
    jfieldID fid;

    if (obj == NULL)
        return 0;
    cls = (*env)->GetObjectClass(env, obj);
    if (cls == NULL)
        return 0;
    fid = (*env)->GetFieldID(env, cls, "id", "I");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, fid);
}

/* Sets an int field by name; silently does nothing if it can't. */
static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value)
{
    jclass cls;
    jfieldID fid;

    if (obj == NULL)
        return;
    cls = (*env)->GetObjectClass(env, obj);
    if (cls == NULL)
        return;
    fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->DeleteLocalRef(env, cls);
    if (fid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetIntField(env, obj, fid, value);
}

/* Copies an int field of the same name from src to dst. */
static void copy_int_field(JNIEnv *env, jobject src, jclass src_cls,
                           jobject dst, jclass dst_cls, const char *name)
{
    jfieldID sfid = (*env)->GetFieldID(env, src_cls, name, "I");
    jfieldID dfid;

    if (sfid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    dfid = (*env)->GetFieldID(env, dst_cls, name, "I");
    if (dfid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetIntField(env, dst, dfid, (*env)->GetIntField(env, src, sfid));
}

/* Copies a float field of the same name from src to dst. */
static void copy_float_field(JNIEnv *env, jobject src, jclass src_cls,
                             jobject dst, jclass dst_cls, const char *name)
{
    jfieldID sfid = (*env)->GetFieldID(env, src_cls, name, "F");
    jfieldID dfid;

    if (sfid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    dfid = (*env)->GetFieldID(env, dst_cls, name, "F");
    if (dfid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->SetFloatField(env, dst, dfid, (*env)->GetFloatField(env, src, sfid));
}

/* ------------------------------------------------------------------------ */
/* com.prinovex.beautycamera.Scene - renderer; every call is a no-op        */
/* ------------------------------------------------------------------------ */

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_initAssetManager(JNIEnv *env, jclass cls,
                                                      jobject am)
{
    UNUSED(env); UNUSED(cls); UNUSED(am);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_selectScene(JNIEnv *env, jclass cls,
                                                 jstring scene, jstring texture)
{
    UNUSED(env); UNUSED(cls); UNUSED(scene); UNUSED(texture);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_selectScene2(JNIEnv *env, jclass cls,
                                                  jstring scene, jstring baseDir,
                                                  jstring texture, jstring animInfo,
                                                  jstring ear, jstring glass,
                                                  jstring hat, jstring mustache,
                                                  jboolean bigEye, jboolean vLine,
                                                  jint position, jint visibility,
                                                  jint heagear)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(scene); UNUSED(baseDir); UNUSED(texture); UNUSED(animInfo);
    UNUSED(ear); UNUSED(glass); UNUSED(hat); UNUSED(mustache);
    UNUSED(bigEye); UNUSED(vLine);
    UNUSED(position); UNUSED(visibility); UNUSED(heagear);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_init(JNIEnv *env, jclass cls,
                                          jint width, jint height,
                                          jint numFeaturePoints)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(width); UNUSED(height); UNUSED(numFeaturePoints);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_setSource(JNIEnv *env, jclass cls,
                                               jobject yBuffer, jobject uvBuffer,
                                               jint width, jint height,
                                               jint rotation)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(yBuffer); UNUSED(uvBuffer);
    UNUSED(width); UNUSED(height); UNUSED(rotation);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_setDest(JNIEnv *env, jclass cls,
                                             jint width, jint height,
                                             jint orientation, jint mirror)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(width); UNUSED(height); UNUSED(orientation); UNUSED(mirror);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_render(JNIEnv *env, jclass cls)
{
    UNUSED(env); UNUSED(cls);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_releaseScene(JNIEnv *env, jclass cls)
{
    UNUSED(env); UNUSED(cls);
}

JNIEXPORT void JNICALL
Java_com_prinovex_beautycamera_Scene_test(JNIEnv *env, jclass cls,
                                          jobject resources)
{
    /* The real renderer reads ResourceInfo.name; the stand-in ignores it. */
    UNUSED(env); UNUSED(cls); UNUSED(resources);
}

/* ------------------------------------------------------------------------ */
/* com.prinovex.beautycamera.BinaryFace - face tracker                      */
/* ------------------------------------------------------------------------ */

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_SetLogLevel(JNIEnv *env, jclass cls,
                                                      jint logLevel)
{
    UNUSED(env); UNUSED(cls); UNUSED(logLevel);
    return BINARYFACE_OK;
}

/* Licence check: always refused; context and contextInfo are left untouched. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_OpenContext(JNIEnv *env, jclass cls,
                                                      jstring licenseKey,
                                                      jstring modelPath,
                                                      jobject context,
                                                      jobject contextInfo)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(licenseKey); UNUSED(modelPath); UNUSED(context); UNUSED(contextInfo);
    return BINARYFACE_EVALUATION_OVER;
}

/* Licence check: always refused; context and contextInfo are left untouched. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_OpenContextInMemory(JNIEnv *env, jclass cls,
                                                              jbyteArray modelData,
                                                              jstring licenseKey,
                                                              jobject context,
                                                              jobject contextInfo)
{
    UNUSED(env); UNUSED(cls);
    UNUSED(modelData); UNUSED(licenseKey); UNUSED(context); UNUSED(contextInfo);
    return BINARYFACE_EVALUATION_OVER;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_CloseContext(JNIEnv *env, jclass cls,
                                                       jobject context)
{
    UNUSED(env); UNUSED(cls); UNUSED(context);
    return BINARYFACE_OK;
}

/*
 * Gives the Session a new positive id and, if sessionInfo is non-null, copies
 * the config's fields into it. sessionInfo may be null (the app passes null).
 */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_OpenSession(JNIEnv *env, jclass cls,
                                                      jobject context,
                                                      jobject config,
                                                      jobject session,
                                                      jobject sessionInfo)
{
    UNUSED(cls); UNUSED(context);

    if (session == NULL)
        return BINARYFACE_INVALID_PARAMETER;

    set_int_field(env, session, "id", next_session_id);
    next_session_id = (next_session_id < 0x7fffffff) ? next_session_id + 1 : 1;

    if (config != NULL && sessionInfo != NULL) {
        jclass ccls = (*env)->GetObjectClass(env, config);
        jclass icls = (*env)->GetObjectClass(env, sessionInfo);

        if (ccls != NULL && icls != NULL) {
            copy_int_field(env, config, ccls, sessionInfo, icls, "maxNumFaces");
            copy_int_field(env, config, ccls, sessionInfo, icls, "asyncFaceDetection");
            copy_float_field(env, config, ccls, sessionInfo, icls, "detectionFps");
            copy_float_field(env, config, ccls, sessionInfo, icls, "framePerSecond");
            copy_int_field(env, config, ccls, sessionInfo, icls, "imageWidth");
            copy_int_field(env, config, ccls, sessionInfo, icls, "imageHeight");
            copy_float_field(env, config, ccls, sessionInfo, icls, "horizontalFov");
        }
        if (ccls != NULL)
            (*env)->DeleteLocalRef(env, ccls);
        if (icls != NULL)
            (*env)->DeleteLocalRef(env, icls);
    }
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_CloseSession(JNIEnv *env, jclass cls,
                                                       jobject session)
{
    UNUSED(env); UNUSED(cls); UNUSED(session);
    return BINARYFACE_OK;
}

/* Tracks nothing; only checks that the session has been opened. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_RunTracking(JNIEnv *env, jclass cls,
                                                      jobject session,
                                                      jobject imageData,
                                                      jint width, jint height,
                                                      jint pixelFormat)
{
    UNUSED(cls); UNUSED(imageData);
    UNUSED(width); UNUSED(height); UNUSED(pixelFormat);

    if (get_id(env, session) == 0)
        return BINARYFACE_INVALID_SESSION;
    return BINARYFACE_OK;
}

/* No faces are ever tracked. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetNumFaces(JNIEnv *env, jclass cls,
                                                      jobject session,
                                                      jobject numFaces)
{
    UNUSED(cls); UNUSED(session);
    set_int_field(env, numFaces, "numFaces", 0);
    return BINARYFACE_OK;
}

/* There are no faces, so every face index is invalid. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetFaceInfo(JNIEnv *env, jclass cls,
                                                      jobject session,
                                                      jint faceIndex,
                                                      jobject faceInfo,
                                                      jobject points3D)
{
    UNUSED(env); UNUSED(cls); UNUSED(session);
    UNUSED(faceIndex); UNUSED(faceInfo); UNUSED(points3D);
    return BINARYFACE_INVALID_PARAMETER;
}

/* There are no faces, so every face index is invalid. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetFace3DInfo(JNIEnv *env, jclass cls,
                                                        jobject session,
                                                        jint faceIndex,
                                                        jobject face3DInfo,
                                                        jobject facePoints3d,
                                                        jobject leftEyePoints3d)
{
    UNUSED(env); UNUSED(cls); UNUSED(session); UNUSED(faceIndex);
    UNUSED(face3DInfo); UNUSED(facePoints3d); UNUSED(leftEyePoints3d);
    return BINARYFACE_INVALID_PARAMETER;
}

/* Kept plain: fills nothing. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetSessionInfo(JNIEnv *env, jclass cls,
                                                         jobject session,
                                                         jobject sessionInfo)
{
    UNUSED(env); UNUSED(cls); UNUSED(session); UNUSED(sessionInfo);
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_SetSessionParameterInt(JNIEnv *env, jclass cls,
                                                                 jobject session,
                                                                 jint parameterId,
                                                                 jint value)
{
    UNUSED(env); UNUSED(cls); UNUSED(session); UNUSED(parameterId); UNUSED(value);
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_SetSessionParameterBool(JNIEnv *env, jclass cls,
                                                                  jobject session,
                                                                  jint parameterId,
                                                                  jboolean value)
{
    UNUSED(env); UNUSED(cls); UNUSED(session); UNUSED(parameterId); UNUSED(value);
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_SetSessionParameterFloat(JNIEnv *env, jclass cls,
                                                                   jobject session,
                                                                   jint parameterId,
                                                                   jfloat value)
{
    UNUSED(env); UNUSED(cls); UNUSED(session); UNUSED(parameterId); UNUSED(value);
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_SessionRegisterTracking3DPoints(JNIEnv *env, jclass cls,
                                                                          jobject session,
                                                                          jint numTracking3DPoints,
                                                                          jobject tracking3DPoints)
{
    UNUSED(env); UNUSED(cls); UNUSED(session);
    UNUSED(numTracking3DPoints); UNUSED(tracking3DPoints);
    return BINARYFACE_OK;
}

/* No action triggers exist: triggerId[0] = -1. */
JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_FindActionTrigger(JNIEnv *env, jclass cls,
                                                            jobject context,
                                                            jstring triggerName,
                                                            jintArray triggerId)
{
    UNUSED(cls); UNUSED(context); UNUSED(triggerName);

    if (triggerId != NULL && (*env)->GetArrayLength(env, triggerId) > 0) {
        jint none = -1;
        (*env)->SetIntArrayRegion(env, triggerId, 0, 1, &none);
    }
    return BINARYFACE_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetNumActionTriggers(JNIEnv *env, jclass cls,
                                                               jobject context,
                                                               jintArray numTriggers)
{
    UNUSED(cls); UNUSED(context);

    if (numTriggers != NULL && (*env)->GetArrayLength(env, numTriggers) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, numTriggers, 0, 1, &zero);
    }
    return BINARYFACE_OK;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_GetActionTriggerName(JNIEnv *env, jclass cls,
                                                               jobject context,
                                                               jint triggerId,
                                                               jobjectArray triggerName)
{
    UNUSED(env); UNUSED(cls); UNUSED(context); UNUSED(triggerId); UNUSED(triggerName);
    return BINARYFACE_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL
Java_com_prinovex_beautycamera_BinaryFace_CheckActionTrigger(JNIEnv *env, jclass cls,
                                                             jobject session,
                                                             jint faceId,
                                                             jint triggerId,
                                                             jbooleanArray detected)
{
    UNUSED(cls); UNUSED(session); UNUSED(faceId); UNUSED(triggerId);

    if (detected != NULL && (*env)->GetArrayLength(env, detected) > 0) {
        jboolean no = JNI_FALSE;
        (*env)->SetBooleanArrayRegion(env, detected, 0, 1, &no);
    }
    return BINARYFACE_OK;
}

/*
 * Plain stand-in for SmartAudio24Library, the maker's native sound engine, which can't be had.
 * It keeps the state that CktlDriver's calls set and answers from that state and from the
 * archive. It renders no sound: it only opens and closes the driver's AudioTrack.
 *
 * Archive: the stand-in's own plain text format, one entry a line, fields split by spaces.
 * Line one is SARC; an entry belongs to the group line above it; each kind is numbered from 0
 * in file order.
 *   group NAME SIZE
 *   sequence NAME
 *   bank NAME
 *   audio NAME
 *   label NAME SEQUENCE BANK VOLUME PRIORITY
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 256
#define MAX_PLAYERS 32
#define MAX_LAYERS 8

/* cktlDataType, cktlError, cktlPlayerState, cktlPlayerParameterType and cktlMemoryType values */
enum { AUDIO = 1, BANK, LABEL, SEQUENCE, GROUP };
enum { PLAYER_RANGE = 2, SEQ_RANGE = 3, NO_ARCHIVE = 6, NOT_ON_MEMORY = 9, IN_USE = 13,
       SARC_ERROR = 15, OVER_HEAP = 20, OVER_LAYER = 21, UNINITIALIZED = 22 };
enum { STOP, PLAY, PAUSE, FADEOUT };
enum { P_SEQUENCE = 1, P_STATUS, P_TRANSPOSE, P_TEMPO };
enum { STATIC_MEMORY = 1, HEAP_MEMORY };

typedef struct { int kind; char name[64]; int group; int value[4]; } Entry;
typedef struct { int seq, state, volume, pan, tempo, transpose, pitch, label; } Player;
typedef struct { int all, group, size; } Layer;

static int inited, archiveSize, heapSize, entryCount, playerCount, layerCount;
static Entry entries[MAX_ENTRIES];
static Player players[MAX_PLAYERS];
static Layer layers[MAX_LAYERS];

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_ixvaren_library_CktlDriver_##name

static int callInt(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...)
{
    va_list args;
    va_start(args, sig);
    jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig);
    jint result = (*env)->CallIntMethodV(env, thiz, id, args);
    va_end(args);
    return result;
}

/* The no-th entry of a kind, or NULL. */
static Entry *find(int kind, int no)
{
    for (int i = 0; i < entryCount; i++)
        if (entries[i].kind == kind && no-- == 0)
            return &entries[i];
    return NULL;
}

/* How many entries of a kind, in group (any group for -1). */
static int count(int kind, int group)
{
    int n = 0;
    for (int i = 0; i < entryCount; i++)
        n += entries[i].kind == kind && (group < 0 || entries[i].group == group);
    return n;
}

static int active(const Player *p) { return p->state == PLAY || p->state == PAUSE; }

static Player *player(int no) { return no >= 0 && no < playerCount ? &players[no] : NULL; }

static int held(const Layer *l, int group) { return l->all || l->group == group; }

static int parse(char *text, jboolean withCallLabel)
{
    char *save, *line = strtok_r(text, "\r\n", &save);
    if (line == NULL || strcmp(line, "SARC") != 0)
        return SARC_ERROR;
    static const char *kinds[] = { NULL, "audio", "bank", "label", "sequence", "group" };
    int group = -1;
    entryCount = 0;
    while ((line = strtok_r(NULL, "\r\n", &save)) != NULL && entryCount < MAX_ENTRIES) {
        char kind[16];
        Entry e = { 0 };
        if (sscanf(line, "%15s %63s %d %d %d %d", kind, e.name,
                   &e.value[0], &e.value[1], &e.value[2], &e.value[3]) < 2)
            continue;
        for (int k = AUDIO; k <= GROUP; k++)
            if (strcmp(kind, kinds[k]) == 0)
                e.kind = k;
        if (e.kind == 0 || (e.kind == LABEL && !withCallLabel))
            continue;
        if (e.kind == GROUP)
            group++;
        e.group = group;
        entries[entryCount++] = e;
    }
    return 0;
}

NATIVE(jint, nativecktlOpen)(JNIEnv *env, jobject thiz) { return 0; }

NATIVE(jint, nativecktlInit)(JNIEnv *env, jobject thiz, jint heap, jbyte m_PlayerCount,
                             jstring archiveName, jboolean withCallLabel)
{
    if (callInt(env, thiz, "openFile", "(Ljava/lang/String;)I", archiveName) == 0)
        return NO_ARCHIVE;
    jbyteArray chunk = (*env)->NewByteArray(env, 4096);
    char *text = NULL;
    int size = 0, n;
    while ((n = callInt(env, thiz, "readFile", "([BI)I", chunk, 4096)) > 0) {
        text = realloc(text, size + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) text + size);
        size += n;
    }
    callInt(env, thiz, "closeFile", "()I");
    if (text == NULL)
        return SARC_ERROR;
    text[size] = '\0';
    inited = 0;
    int result = parse(text, withCallLabel);
    free(text);
    if (result != 0)
        return result;

    archiveSize = size;
    heapSize = heap;
    layerCount = 0;
    playerCount = m_PlayerCount < 0 ? 0 : m_PlayerCount > MAX_PLAYERS ? MAX_PLAYERS : m_PlayerCount;
    for (int i = 0; i < playerCount; i++)
        players[i] = (Player) { -1, STOP, 127, 64, 100, 0, 0, -1 };
    callInt(env, thiz, "initAudio", "(IIII)I", 22050, 2, 1, 0);
    inited = 1;
    return 0;
}

NATIVE(void, nativecktlDealloc)(JNIEnv *env, jobject thiz)
{
    inited = archiveSize = heapSize = entryCount = playerCount = layerCount = 0;
}

NATIVE(jint, nativecktlClose)(JNIEnv *env, jobject thiz)
{
    return callInt(env, thiz, "deinitAudio", "()I");
}

/* ---- layers ---- */

static int heapUsed(void)
{
    int used = 0;
    for (int i = 0; i < layerCount; i++)
        used += layers[i].size;
    return used;
}

static int push(int all, int group, int size, int reserve)
{
    if (heapUsed() + size > heapSize - reserve)
        return OVER_HEAP;
    if (layerCount == MAX_LAYERS)
        return OVER_LAYER;
    layers[layerCount++] = (Layer) { all, group, size };
    return 0;
}

NATIVE(jint, nativecktlLoadGroup)(JNIEnv *env, jobject thiz, jshort groupNo)
{
    if (!inited)
        return UNINITIALIZED;
    Entry *g = find(GROUP, groupNo);
    return g == NULL ? SEQ_RANGE : push(0, groupNo, g->value[0], 0);
}

NATIVE(jint, nativecktlLoadAllGroup)(JNIEnv *env, jobject thiz, jint reserveHeapSize)
{
    if (!inited)
        return UNINITIALIZED;
    int size = 0;
    for (int i = 0; i < entryCount; i++)
        if (entries[i].kind == GROUP)
            size += entries[i].value[0];
    return push(1, -1, size, reserveHeapSize);
}

NATIVE(jint, nativecktlFreeTopLayer)(JNIEnv *env, jobject thiz)
{
    if (!inited)
        return UNINITIALIZED;
    if (layerCount == 0)
        return OVER_LAYER;
    for (int i = 0; i < playerCount; i++)
        if (active(&players[i]) && held(&layers[layerCount - 1], find(SEQUENCE, players[i].seq)->group))
            return IN_USE;
    layerCount--;
    return 0;
}

NATIVE(jint, nativecktlGetLayerLevel)(JNIEnv *env, jobject thiz)
{
    return inited ? layerCount : -1;
}

NATIVE(jint, nativecktlGetGroupNumber)(JNIEnv *env, jobject thiz, jshort layerNo)
{
    if (!inited || layerNo < 0 || layerNo >= layerCount)
        return -1;
    return layers[layerNo].all ? count(GROUP, -1) : 1;
}

NATIVE(jint, nativecktlGetMemorySize)(JNIEnv *env, jobject thiz, jbyte heapno)
{
    return !inited ? -1 : heapno == STATIC_MEMORY ? archiveSize : heapno == HEAP_MEMORY ? heapUsed() : -1;
}

/* ---- starting ---- */

/* Plays sequence seq on player no, or on the first free player from 3 up when no is -1. */
static int start(int no, int seq, int volume, int pan, int label)
{
    if (!inited)
        return UNINITIALIZED;
    if (no >= 0 && player(no) == NULL)
        return PLAYER_RANGE;
    Entry *s = find(SEQUENCE, seq);
    if (s == NULL)
        return SEQ_RANGE;
    int loaded = 0;
    for (int i = 0; i < layerCount; i++)
        loaded |= held(&layers[i], s->group);
    if (!loaded)
        return NOT_ON_MEMORY;
    for (int i = 3; no < 0 && i < playerCount; i++)
        if (!active(&players[i]))
            no = i;
    if (no < 0)
        return PLAYER_RANGE;
    players[no] = (Player) { seq, PLAY, volume, pan, 100, 0, 0, label };
    return 0;
}

NATIVE(jint, nativecktlStartUnstoppableSequence)(JNIEnv *env, jobject thiz, jshort sequenceNo)
{
    return start(-1, sequenceNo, 127, 64, -1);
}

NATIVE(jint, nativecktlStartUnstoppableSequenceWithParameter)(JNIEnv *env, jobject thiz,
        jshort sequenceNo, jbyte volume, jbyte pan)
{
    return start(-1, sequenceNo, volume, pan, -1);
}

NATIVE(jint, nativecktlStartStoppableSequence)(JNIEnv *env, jobject thiz, jshort sequenceNo, jbyte type)
{
    return start(type, sequenceNo, 127, 64, -1);
}

NATIVE(jint, nativecktlStartStoppableSequenceWithParameter)(JNIEnv *env, jobject thiz,
        jshort sequenceNo, jbyte type, jbyte volume, jbyte pan)
{
    return start(type, sequenceNo, volume, pan, -1);
}

NATIVE(jint, nativecktlStartSequence)(JNIEnv *env, jobject thiz, jshort callLabelNo, jbyte volume, jbyte pan)
{
    if (!inited)
        return UNINITIALIZED;
    Entry *l = find(LABEL, callLabelNo);
    return l == NULL ? SEQ_RANGE : start(-1, l->value[0], volume, pan, callLabelNo);
}

/* ---- stopping and pausing ---- */

static void stop(Player *p, int fadeTime)
{
    if (p->state != STOP)
        p->state = fadeTime > 0 ? FADEOUT : STOP;
}

/* The player no, or NULL with *error set. */
static Player *target(int no, int *error)
{
    Player *p = inited ? player(no) : NULL;
    *error = !inited ? UNINITIALIZED : p == NULL ? PLAYER_RANGE : 0;
    return p;
}

NATIVE(jint, nativecktlStopStoppableSequence)(JNIEnv *env, jobject thiz, jbyte type, jshort fadeTime)
{
    int error;
    Player *p = target(type, &error);
    if (p != NULL)
        stop(p, fadeTime);
    return error;
}

NATIVE(jint, nativecktlStopSequence)(JNIEnv *env, jobject thiz, jbyte playerno, jshort fadeTime)
{
    return Java_ixvaren_library_CktlDriver_nativecktlStopStoppableSequence(env, thiz, playerno, fadeTime);
}

NATIVE(jint, nativecktlStopSequenceWithLabel)(JNIEnv *env, jobject thiz, jshort labelno, jshort fadeTime)
{
    if (!inited)
        return UNINITIALIZED;
    if (find(LABEL, labelno) == NULL)
        return SEQ_RANGE;
    for (int i = 0; i < playerCount; i++)
        if (players[i].label == labelno)
            stop(&players[i], fadeTime);
    return 0;
}

NATIVE(void, nativecktlStopAllSequence)(JNIEnv *env, jobject thiz)
{
    for (int i = 0; i < playerCount; i++)
        stop(&players[i], 0);
}

NATIVE(jint, nativecktlPauseStoppableSequence)(JNIEnv *env, jobject thiz, jbyte type, jbyte pause)
{
    int error;
    Player *p = target(type, &error);
    if (p != NULL && pause == 1 && p->state == PLAY)
        p->state = PAUSE;
    else if (p != NULL && pause == 0 && p->state == PAUSE)
        p->state = PLAY;
    return error;
}

NATIVE(jint, nativecktlPauseSequence)(JNIEnv *env, jobject thiz, jbyte playerno)
{
    return Java_ixvaren_library_CktlDriver_nativecktlPauseStoppableSequence(env, thiz, playerno, 1);
}

/* ---- changing a player ---- */

#define CHANGE(name, type, field) \
    NATIVE(jint, name)(JNIEnv *env, jobject thiz, jbyte no, type value) \
    { \
        int error; \
        Player *p = target(no, &error); \
        if (p != NULL) \
            p->field = value; \
        return error; \
    }

CHANGE(nativecktlChangeTempoWithPlayerType, jshort, tempo)
CHANGE(nativecktlChangeTempo, jshort, tempo)
CHANGE(nativecktlChangeVolume, jbyte, volume)
CHANGE(nativecktlChangePan, jbyte, pan)
CHANGE(nativecktlTransposeKey, jbyte, transpose)
CHANGE(nativecktlChangePitch, jshort, pitch)

/* ---- queries ---- */

NATIVE(jshort, nativecktlGetPlayerInfo)(JNIEnv *env, jobject thiz, jbyte playerno, jbyte type)
{
    Player *p = inited ? player(playerno) : NULL;
    if (p == NULL)
        return -1;
    switch (type) {
    case P_SEQUENCE: return p->seq;
    case P_STATUS: return p->state;
    case P_TRANSPOSE: return p->transpose;
    case P_TEMPO: return p->tempo;
    default: return -1;
    }
}

NATIVE(jshort, nativecktlGetStoppableSequenceInfo)(JNIEnv *env, jobject thiz, jbyte type, jbyte parameterType)
{
    return Java_ixvaren_library_CktlDriver_nativecktlGetPlayerInfo(env, thiz, type, parameterType);
}

NATIVE(void, nativecktlGetAudioTrackVolume)(JNIEnv *env, jobject thiz, jbyteArray dt_vol)
{
    int n = (*env)->GetArrayLength(env, dt_vol);
    for (int i = 0; i < n && i < playerCount; i++) {
        jbyte volume = active(&players[i]) ? players[i].volume : 0;
        (*env)->SetByteArrayRegion(env, dt_vol, i, 1, &volume);
    }
}

NATIVE(jshort, nativecktlGetDataCount)(JNIEnv *env, jobject thiz, jbyte type)
{
    return inited && type >= AUDIO && type <= GROUP ? count(type, -1) : -1;
}

NATIVE(jshort, nativecktlGetCallLabelCount)(JNIEnv *env, jobject thiz, jbyte groupno)
{
    return inited && find(GROUP, groupno) != NULL ? count(LABEL, groupno) : -1;
}

NATIVE(jint, nativecktlGetGroupDataSize)(JNIEnv *env, jobject thiz, jbyte groupno)
{
    Entry *g = inited ? find(GROUP, groupno) : NULL;
    return g == NULL ? -1 : g->value[0];
}

NATIVE(jshort, nativecktlGetLabelInfo)(JNIEnv *env, jobject thiz, jshort labelNo, jbyte type)
{
    Entry *l = inited ? find(LABEL, labelNo) : NULL;
    if (l == NULL || type < 1 || type > 5)
        return -1;
    int references = 0;
    for (int i = 0; i < playerCount; i++)
        references += players[i].label == labelNo && active(&players[i]);
    /* cktlLabelInfoType: GroupNo, ReferenceCount, BankNo, MasterVolume, SequencePriority */
    int info[] = { l->group, references, l->value[1], l->value[2], l->value[3] };
    return info[type - 1];
}

static jstring name(JNIEnv *env, int kind, int no)
{
    Entry *e = inited ? find(kind, no) : NULL;
    return e == NULL ? NULL : (*env)->NewStringUTF(env, e->name);
}

NATIVE(jstring, nativecktlGetLabelName)(JNIEnv *env, jobject thiz, jshort callLabelNo)
{
    return name(env, LABEL, callLabelNo);
}

NATIVE(jstring, nativecktlGetGroupName)(JNIEnv *env, jobject thiz, jshort groupNo)
{
    return name(env, GROUP, groupNo);
}

/* The stand-in renders nothing; the driver's Java side stops and restarts the track. */
NATIVE(void, nativecktlSuspendSystem)(JNIEnv *env, jobject thiz) { }

NATIVE(void, nativecktlResumeSystem)(JNIEnv *env, jobject thiz) { }

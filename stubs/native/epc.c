/*
 * Stand-in for the maker's native libepc.so, which is not available: a small replacement of the
 * members com.lanvelor.epc.libepc calls, reading and updating the .epc container that
 * com.lanvelor.libepc.epcDownload writes:
 *   [0, 1024)        index JSON, every byte shifted by -45
 *   [1024, 3072)     main JSON, every byte shifted by -32, then the key bytes added at 3, 7, 11, ...
 *   [3072, sindex)   page entries "[n,offset,length];", every byte shifted by -47
 *   [offset, +length) the bytes of page n, the key bytes added at 3, 7, 11, ...
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define INDEX_SIZE 1024
#define MAIN_OFF 1024
#define MAIN_SIZE 2048
#define PAGES_OFF 3072
#define KEY(k) ((k) ? (k) : "")

typedef struct {
	char index[INDEX_SIZE + 1];
	char main[MAIN_SIZE + 1];
	char *pages;
} epc_t;

static const char *str(JNIEnv *env, jstring s) {
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void unstr(JNIEnv *env, jstring s, const char *c) {
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jbyteArray bytes(JNIEnv *env, const char *data, size_t len) {
	jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
	if (a) (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) data);
	return a;
}

static int read_at(FILE *f, long off, char *buf, size_t len) {
	return fseek(f, off, SEEK_SET) == 0 && fread(buf, 1, len, f) == len;
}

/* the key bytes are added at 3, 7, 11, ... (sign -1 takes them off again) */
static void apply_key(char *buf, size_t len, const char *key, int sign) {
	size_t k, klen = key ? strlen(key) : 0;
	for (k = 0; k < klen && 3 + 4 * k < len; k++)
		buf[3 + 4 * k] += sign * key[k];
}

static long json_long(const char *json, const char *name, long def) {
	char pat[64];
	snprintf(pat, sizeof pat, "\"%s\":", name);
	const char *p = strstr(json, pat);
	return p ? strtol(p + strlen(pat) + (p[strlen(pat)] == '"'), NULL, 10) : def;
}

/* sets name to the JSON text val in a flat object, adding the member when it is missing */
static int json_set(char *json, size_t cap, const char *name, const char *val) {
	char pat[128];
	size_t len = strlen(json), vl = strlen(val);
	snprintf(pat, sizeof pat, "\"%s\":", name);
	char *v = strstr(json, pat), *e;
	if (!v) {
		char *end = strrchr(json, '}');
		char ins[512];
		if (!end) return -1;
		int n = snprintf(ins, sizeof ins, "%s%s%s", strchr(json, ':') ? "," : "", pat, val);
		if (len + n >= cap) return -1;
		memmove(end + n, end, strlen(end) + 1);
		memcpy(end, ins, n);
		return 0;
	}
	v += strlen(pat);
	e = v;
	if (*e == '"') {
		for (e++; *e && *e != '"'; e++)
			if (*e == '\\' && e[1]) e++;
		if (*e) e++;
	} else {
		while (*e && *e != ',' && *e != '}') e++;
	}
	if (len - (e - v) + vl >= cap) return -1;
	memmove(v + vl, e, strlen(e) + 1);
	memcpy(v, val, vl);
	return 0;
}

static void epc_free(epc_t *m) {
	free(m->pages);
	free(m);
}

/* reads the three JSON parts (main only with a key); NULL when the file is not a container */
static epc_t *epc_open(const char *path, const char *key) {
	FILE *f = fopen(path, "rb");
	epc_t *m = calloc(1, sizeof *m);
	char *end;
	long i, sindex;
	if (!f || !read_at(f, 0, m->index, INDEX_SIZE) || !read_at(f, MAIN_OFF, m->main, MAIN_SIZE)) goto fail;
	for (i = 0; i < INDEX_SIZE; i++) m->index[i] += 45;
	if (m->index[0] != '{' || !(end = strchr(m->index, '}'))) goto fail;
	end[1] = 0;
	apply_key(m->main, MAIN_SIZE, key, -1);
	for (i = 0; i < MAIN_SIZE; i++) m->main[i] += 32;
	if (key && (m->main[0] != '{' || !(end = strrchr(m->main, '}')))) goto fail;
	if (key) end[1] = 0;
	sindex = json_long(m->index, "sindex", PAGES_OFF);
	if (sindex < PAGES_OFF) goto fail;
	m->pages = calloc(1, sindex - PAGES_OFF + 1);
	if (!read_at(f, PAGES_OFF, m->pages, sindex - PAGES_OFF)) goto fail;
	for (i = 0; i < sindex - PAGES_OFF; i++) m->pages[i] += 47;
	fclose(f);
	return m;
fail:
	if (f) fclose(f);
	epc_free(m);
	return NULL;
}

/* writes the index and main parts back in their shifted form */
static int epc_save(const char *path, epc_t *m, const char *key) {
	char buf[MAIN_SIZE];
	FILE *f = fopen(path, "r+b");
	size_t i, len;
	int ok;
	if (!f) return -1;
	memset(buf, 0, sizeof buf);
	for (i = 0, len = strlen(m->index); i < len; i++) buf[i] = m->index[i] - 45;
	ok = fseek(f, 0, SEEK_SET) == 0 && fwrite(buf, 1, INDEX_SIZE, f) == INDEX_SIZE;
	memset(buf, 0, sizeof buf);
	for (i = 0, len = strlen(m->main); i < len; i++) buf[i] = m->main[i] - 32;
	apply_key(buf, len, key, 1);
	ok = ok && fseek(f, MAIN_OFF, SEEK_SET) == 0 && fwrite(buf, 1, MAIN_SIZE, f) == MAIN_SIZE;
	return fclose(f) == 0 && ok ? 0 : -1;
}

/* 1-based position of page n among the entries, its offset and length; -1 when it is missing */
static int find_page(epc_t *m, int page, long *offset, long *length) {
	const char *p = m->pages;
	int pos = 1, n;
	while ((p = strchr(p, '[')) != NULL) {
		if (sscanf(p, "[%d,%ld,%ld]", &n, offset, length) == 3 && n == page) return pos;
		pos++;
		p++;
	}
	return -1;
}

static jbyteArray read_page(JNIEnv *env, const char *path, const char *key, long offset, long length) {
	FILE *f = fopen(path, "rb");
	char *buf = malloc(length > 0 ? length : 1);
	jbyteArray a = NULL;
	if (f && length > 0 && read_at(f, offset, buf, length)) {
		apply_key(buf, length, key, -1);
		a = bytes(env, buf, length);
	}
	if (f) fclose(f);
	free(buf);
	return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_lanvelor_epc_libepc_getEpcModel(JNIEnv *env, jclass c, jstring jpath, jstring jkey) {
	const char *path = str(env, jpath), *key = str(env, jkey);
	epc_t *m = epc_open(path, KEY(key));
	jbyteArray a = NULL;
	if (m) {
		size_t n = strlen(m->index) + strlen(m->main) + strlen(m->pages) + 32;
		char *out = malloc(n);
		snprintf(out, n, "\"index\":%s,\"main\":%s,\"pages\":\"%s\"", m->index, m->main, m->pages);
		a = bytes(env, out, strlen(out));
		free(out);
		epc_free(m);
	}
	unstr(env, jpath, path);
	unstr(env, jkey, key);
	return a;
}

JNIEXPORT jint JNICALL Java_com_lanvelor_epc_libepc_getEpcPageIndex(JNIEnv *env, jclass c, jstring jpath, jint page) {
	const char *path = str(env, jpath);
	epc_t *m = epc_open(path, NULL);
	long offset, length;
	int pos = m ? find_page(m, page, &offset, &length) : -1;
	if (m) epc_free(m);
	unstr(env, jpath, path);
	return pos;
}

/* the caller passes the key first and the file third */
JNIEXPORT jbyteArray JNICALL Java_com_lanvelor_epc_libepc_getPage__Ljava_lang_String_2ILjava_lang_String_2IJJLjava_lang_String_2(
		JNIEnv *env, jclass c, jstring jkey, jint bid, jstring jpath, jint pos, jlong offset, jlong length, jstring etag) {
	const char *path = str(env, jpath), *key = str(env, jkey);
	jbyteArray a = read_page(env, path, key, offset, length);
	unstr(env, jpath, path);
	unstr(env, jkey, key);
	return a;
}

JNIEXPORT jbyteArray JNICALL Java_com_lanvelor_epc_libepc_getPage__Ljava_lang_String_2ILjava_lang_String_2I(
		JNIEnv *env, jclass c, jstring jkey, jint bid, jstring jpath, jint page) {
	const char *path = str(env, jpath), *key = str(env, jkey);
	epc_t *m = epc_open(path, KEY(key));
	long offset, length;
	jbyteArray a = NULL;
	if (m && find_page(m, page, &offset, &length) > 0) a = read_page(env, path, key, offset, length);
	if (m) epc_free(m);
	unstr(env, jpath, path);
	unstr(env, jkey, key);
	return a;
}

/* a blank page is one listed in the index's "insert" member, e.g. "|5|9" */
JNIEXPORT jboolean JNICALL Java_com_lanvelor_epc_libepc_isEmpthPage(JNIEnv *env, jclass c, jstring jpath, jint page) {
	const char *path = str(env, jpath);
	epc_t *m = epc_open(path, NULL);
	jboolean blank = JNI_FALSE;
	char *p = m ? strstr(m->index, "\"insert\":\"") : NULL;
	if (p) {
		for (p += 10; *p && *p != '"'; p++)
			if ((p[-1] == '|' || p[-1] == '"') && *p != '|' && atoi(p) == page) blank = JNI_TRUE;
	}
	if (m) epc_free(m);
	unstr(env, jpath, path);
	return blank;
}

/* the main JSON read with the key that the caller passes second, its bytes reversed */
JNIEXPORT jbyteArray JNICALL Java_com_lanvelor_epc_libepc_getEpcMetadata(JNIEnv *env, jclass c, jstring jpath, jstring jkey, jstring authors) {
	const char *path = str(env, jpath), *key = str(env, jkey);
	epc_t *m = epc_open(path, KEY(key));
	jbyteArray a = NULL;
	if (m) {
		size_t i, len = strlen(m->main);
		for (i = 0; i < len / 2; i++) {
			char t = m->main[i];
			m->main[i] = m->main[len - 1 - i];
			m->main[len - 1 - i] = t;
		}
		a = bytes(env, m->main, len);
		epc_free(m);
	}
	unstr(env, jpath, path);
	unstr(env, jkey, key);
	return a;
}

/* sets canpage and readpage in the main JSON, read with the key; 0 on success */
JNIEXPORT jint JNICALL Java_com_lanvelor_epc_libepc_updateCanRead(JNIEnv *env, jclass c, jstring jpath, jint from, jint to,
		jstring title, jstring jkey, jstring device) {
	const char *path = str(env, jpath), *key = str(env, jkey);
	epc_t *m = epc_open(path, KEY(key));
	char v[16];
	int ret = -1;
	if (m) {
		snprintf(v, sizeof v, "%d", from);
		ret = json_set(m->main, MAIN_SIZE, "canpage", v);
		snprintf(v, sizeof v, "%d", to);
		ret = ret ? -2 : json_set(m->main, MAIN_SIZE, "readpage", v) ? -2 : epc_save(path, m, key);
		epc_free(m);
	}
	unstr(env, jpath, path);
	unstr(env, jkey, key);
	return ret;
}

/* sets key to the string value in the "index" or the "main" part (read with the key given as
 * deviceType) and answers that part; any other topLevel changes nothing and answers the index */
JNIEXPORT jbyteArray JNICALL Java_com_lanvelor_epc_libepc_updateBook(JNIEnv *env, jclass c, jstring jpath, jstring jtop,
		jstring jname, jstring jvalue, jstring jdevice) {
	const char *path = str(env, jpath), *top = str(env, jtop), *name = str(env, jname);
	const char *value = str(env, jvalue), *device = str(env, jdevice);
	epc_t *m = epc_open(path, KEY(device));
	jbyteArray a = NULL;
	if (m) {
		int isMain = top && strcmp(top, "main") == 0;
		char *part = isMain ? m->main : m->index;
		if (name && value && (isMain || (top && strcmp(top, "index") == 0))) {
			char *q = malloc(strlen(value) + 3);
			sprintf(q, "\"%s\"", value);
			if (json_set(part, isMain ? MAIN_SIZE : INDEX_SIZE, name, q) == 0) epc_save(path, m, device);
			free(q);
		}
		a = bytes(env, part, strlen(part));
		epc_free(m);
	}
	unstr(env, jpath, path);
	unstr(env, jtop, top);
	unstr(env, jname, name);
	unstr(env, jvalue, value);
	unstr(env, jdevice, device);
	return a;
}

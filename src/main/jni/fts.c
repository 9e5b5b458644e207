/*
 * libfts: the native methods of com.telririo.database.telriRioDatabase (full-text search).
 *
 * Each call opens the database file it is given with the system libsqlite3, registers the fts3
 * tokenizer "custoken" on that connection, creates the fts3 table fsearch when it is missing
 * (nothing calls create()), does its work and closes the file again.
 *
 * custoken: runs of ASCII letters and digits are lower-cased words; other ASCII is a separator;
 * non-ASCII text is cut by forward longest match against the dictionaries words.dic and
 * chars.dic (UTF-8, one entry a line), which telriRioInitiate copies beside the database file;
 * a non-ASCII char that starts no entry is a token of its own.
 */
#include <ctype.h>
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* the fts3 tokenizer interface (fts3_tokenizer.h, which libsqlite3-dev does not ship) */
typedef struct sqlite3_tokenizer_module sqlite3_tokenizer_module;
typedef struct { const sqlite3_tokenizer_module *pModule; } sqlite3_tokenizer;
typedef struct { sqlite3_tokenizer *pTokenizer; } sqlite3_tokenizer_cursor;
struct sqlite3_tokenizer_module {
	int iVersion;
	int (*xCreate)(int argc, const char *const *argv, sqlite3_tokenizer **ppTokenizer);
	int (*xDestroy)(sqlite3_tokenizer *pTokenizer);
	int (*xOpen)(sqlite3_tokenizer *pTokenizer, const char *pInput, int nBytes,
			sqlite3_tokenizer_cursor **ppCursor);
	int (*xClose)(sqlite3_tokenizer_cursor *pCursor);
	int (*xNext)(sqlite3_tokenizer_cursor *pCursor, const char **ppToken, int *pnBytes,
			int *piStartOffset, int *piEndOffset, int *piPosition);
	int (*xLanguageid)(sqlite3_tokenizer_cursor *pCursor, int iLangid);
};

/* the dictionaries: all entries of both files, sorted; maxchars = longest entry in chars */
typedef struct { const char *s; int n; } Entry;
static Entry *dict;
static int ndict, maxchars, loaded;

static int cmp(const void *a, const void *b) {
	const Entry *x = a, *y = b;
	int r = memcmp(x->s, y->s, x->n < y->n ? x->n : y->n);
	return r ? r : x->n - y->n;
}

static void load(const char *path) {
	FILE *f = fopen(path, "r");
	char line[256];
	int n, i, k;
	if (!f)
		return;
	while (fgets(line, sizeof line, f)) {
		if (!(n = strcspn(line, " \t\r\n")))
			continue;
		dict = realloc(dict, (ndict + 1) * sizeof *dict);
		dict[ndict].s = strndup(line, n);
		dict[ndict++].n = n;
		for (i = k = 0; i < n; i++)
			k += (line[i] & 0xC0) != 0x80;
		if (k > maxchars)
			maxchars = k;
	}
	fclose(f);
}

/* once per process, from the directory of the database file */
static void load_dicts(const char *db_file) {
	const char *slash = strrchr(db_file, '/');
	int d = slash ? slash - db_file + 1 : 0;
	char path[4096];
	snprintf(path, sizeof path, "%.*swords.dic", d, db_file);
	load(path);
	snprintf(path, sizeof path, "%.*schars.dic", d, db_file);
	load(path);
	qsort(dict, ndict, sizeof *dict, cmp);
	loaded = 1;
}

typedef struct {
	sqlite3_tokenizer_cursor base;
	const unsigned char *in;
	int n, pos, token;
	char *buf;
} Cursor;

static sqlite3_tokenizer tokenizer;

static int tkCreate(int argc, const char *const *argv, sqlite3_tokenizer **pp) {
	*pp = &tokenizer;
	return SQLITE_OK;
}

static int tkDestroy(sqlite3_tokenizer *t) {
	return SQLITE_OK;
}

static int tkOpen(sqlite3_tokenizer *t, const char *in, int n, sqlite3_tokenizer_cursor **pp) {
	Cursor *c = calloc(1, sizeof *c);
	c->in = (const unsigned char *) in;
	c->n = n < 0 ? (int) strlen(in) : n;
	c->buf = malloc(c->n + 1);
	*pp = &c->base;
	return SQLITE_OK;
}

static int tkClose(sqlite3_tokenizer_cursor *pc) {
	Cursor *c = (Cursor *) pc;
	free(c->buf);
	free(c);
	return SQLITE_OK;
}

/* bytes of the UTF-8 char at p */
static int clen(const unsigned char *p, int left) {
	int n = *p >= 0xF0 ? 4 : *p >= 0xE0 ? 3 : *p >= 0xC0 ? 2 : 1;
	return n < left ? n : left;
}

static int tkNext(sqlite3_tokenizer_cursor *pc, const char **token, int *nToken, int *start,
		int *end, int *position) {
	Cursor *c = (Cursor *) pc;
	const unsigned char *p = c->in;
	int s, e, q, k;
	while (c->pos < c->n && p[c->pos] < 0x80 && !isalnum(p[c->pos]))
		c->pos++;
	if (c->pos >= c->n)
		return SQLITE_DONE;
	s = e = c->pos;
	if (p[s] < 0x80) {
		for (; e < c->n && p[e] < 0x80 && isalnum(p[e]); e++)
			c->buf[e - s] = tolower(p[e]);
		*token = c->buf;
	} else {
		e = s + clen(p + s, c->n - s);
		for (q = s, k = 0; k < maxchars && q < c->n && p[q] >= 0x80; k++) {
			Entry key = { (const char *) p + s, (q += clen(p + q, c->n - q)) - s };
			if (bsearch(&key, dict, ndict, sizeof *dict, cmp))
				e = q;
		}
		*token = (const char *) p + s;
	}
	*nToken = e - s;
	*start = s;
	*end = c->pos = e;
	*position = c->token++;
	return SQLITE_OK;
}

static const sqlite3_tokenizer_module module = { 0, tkCreate, tkDestroy, tkOpen, tkClose, tkNext, 0 };

/* opens db_file, registers the tokenizer and creates the fts table if it is missing */
static sqlite3 *open_with(const char *path, const char *tokenizer_name, const char *table) {
	sqlite3 *db;
	sqlite3_stmt *st;
	const sqlite3_tokenizer_module *m = &module;
	char *sql;
	if (!loaded)
		load_dicts(path);
	sqlite3_open(path, &db);
	sqlite3_db_config(db, SQLITE_DBCONFIG_ENABLE_FTS3_TOKENIZER, 1, NULL);
	sqlite3_prepare_v2(db, "SELECT fts3_tokenizer(?, ?)", -1, &st, NULL);
	sqlite3_bind_text(st, 1, tokenizer_name, -1, SQLITE_STATIC);
	sqlite3_bind_blob(st, 2, &m, sizeof m, SQLITE_STATIC);
	sqlite3_step(st);
	sqlite3_finalize(st);
	sql = sqlite3_mprintf("CREATE VIRTUAL TABLE IF NOT EXISTS \"%w\" USING fts3(note_id, user_id,"
			" title, description, content, tokenize=%s)", table, tokenizer_name);
	sqlite3_exec(db, sql, NULL, NULL, NULL);
	sqlite3_free(sql);
	return db;
}

static sqlite3 *open_db(JNIEnv *env, jstring db_file) {
	const char *path = (*env)->GetStringUTFChars(env, db_file, NULL);
	sqlite3 *db = open_with(path, "custoken", "fsearch");
	(*env)->ReleaseStringUTFChars(env, db_file, path);
	return db;
}

/* prepares fmt with the table name put in as a quoted identifier */
static sqlite3_stmt *prepare(JNIEnv *env, sqlite3 *db, const char *fmt, jstring table_name) {
	const char *table = (*env)->GetStringUTFChars(env, table_name, NULL);
	char *sql = sqlite3_mprintf(fmt, table, table);
	sqlite3_stmt *st;
	sqlite3_prepare_v2(db, sql, -1, &st, NULL);
	sqlite3_free(sql);
	(*env)->ReleaseStringUTFChars(env, table_name, table);
	return st;
}

/* binds a Java string (null: NULL) as UTF-16, so any text round-trips */
static void bind_str(JNIEnv *env, sqlite3_stmt *st, int i, jstring s) {
	const jchar *chars;
	if (!s) {
		sqlite3_bind_null(st, i);
		return;
	}
	chars = (*env)->GetStringChars(env, s, NULL);
	sqlite3_bind_text16(st, i, chars, (*env)->GetStringLength(env, s) * 2, SQLITE_TRANSIENT);
	(*env)->ReleaseStringChars(env, s, chars);
}

static void bind_array(JNIEnv *env, sqlite3_stmt *st, jobjectArray parms, int n) {
	int i;
	for (i = 0; i < n; i++)
		bind_str(env, st, i + 1, (*env)->GetObjectArrayElement(env, parms, i));
}

/* steps st once, then closes: the number of changed rows, -1 on error */
static jint run(sqlite3 *db, sqlite3_stmt *st) {
	jint r = sqlite3_step(st) == SQLITE_DONE ? sqlite3_changes(db) : -1;
	sqlite3_finalize(st);
	sqlite3_close(db);
	return r;
}

JNIEXPORT jboolean JNICALL Java_com_telririo_database_telriRioDatabase_isExists(JNIEnv *env,
		jobject self, jstring db_file, jstring note_id, jstring table_name) {
	sqlite3 *db = open_db(env, db_file);
	sqlite3_stmt *st = prepare(env, db, "SELECT 1 FROM \"%w\" WHERE note_id = ?", table_name);
	jboolean found;
	bind_str(env, st, 1, note_id);
	found = sqlite3_step(st) == SQLITE_ROW;
	sqlite3_finalize(st);
	sqlite3_close(db);
	return found;
}

/* parms: title, description, content, note_id (a fifth element is not used) */
JNIEXPORT jint JNICALL Java_com_telririo_database_telriRioDatabase_updateContent(JNIEnv *env,
		jobject self, jstring db_file, jobjectArray parms) {
	sqlite3 *db = open_db(env, db_file);
	sqlite3_stmt *st;
	sqlite3_prepare_v2(db, "UPDATE fsearch SET title = ?, description = ?, content = ?"
			" WHERE note_id = ?", -1, &st, NULL);
	bind_array(env, st, parms, 4);
	return run(db, st);
}

/* runs sql_string with the elements of parms bound in order */
JNIEXPORT jint JNICALL Java_com_telririo_database_telriRioDatabase_insertContent(JNIEnv *env,
		jobject self, jstring db_file, jstring sql_string, jobjectArray parms) {
	sqlite3 *db = open_db(env, db_file);
	const char *sql = (*env)->GetStringUTFChars(env, sql_string, NULL);
	sqlite3_stmt *st;
	sqlite3_prepare_v2(db, sql, -1, &st, NULL);
	(*env)->ReleaseStringUTFChars(env, sql_string, sql);
	bind_array(env, st, parms, (*env)->GetArrayLength(env, parms));
	return run(db, st);
}

JNIEXPORT jint JNICALL Java_com_telririo_database_telriRioDatabase_deleteContent(JNIEnv *env,
		jobject self, jstring db_file, jstring note_id, jstring table_name) {
	sqlite3 *db = open_db(env, db_file);
	sqlite3_stmt *st = prepare(env, db, "DELETE FROM \"%w\" WHERE note_id = ?", table_name);
	bind_str(env, st, 1, note_id);
	return run(db, st);
}

/* 0 when the table exists afterwards, else the SQLite error code */
JNIEXPORT jint JNICALL Java_com_telririo_database_telriRioDatabase_createVirtualTable(JNIEnv *env,
		jobject self, jstring db_file, jstring tokenizer_name, jstring table_name) {
	const char *path = (*env)->GetStringUTFChars(env, db_file, NULL);
	const char *tok = (*env)->GetStringUTFChars(env, tokenizer_name, NULL);
	const char *table = (*env)->GetStringUTFChars(env, table_name, NULL);
	sqlite3 *db = open_with(path, tok, table);
	jint r = sqlite3_errcode(db);
	sqlite3_close(db);
	(*env)->ReleaseStringUTFChars(env, table_name, table);
	(*env)->ReleaseStringUTFChars(env, tokenizer_name, tok);
	(*env)->ReleaseStringUTFChars(env, db_file, path);
	return r;
}

/*
 * The ids of the user's (noteCatID) undeleted notes whose text holds search_words as a phrase,
 * in index order, at most size of them from start on; never null.
 */
JNIEXPORT jobjectArray JNICALL Java_com_telririo_database_telriRioDatabase_search(JNIEnv *env,
		jobject self, jstring db_file, jstring search_words, jstring table_name, jstring size,
		jstring start, jstring noteCatID) {
	sqlite3 *db = open_db(env, db_file);
	sqlite3_stmt *st = prepare(env, db, "SELECT note_id FROM \"%w\" WHERE \"%w\" MATCH ?"
			" AND CAST(note_id AS INTEGER) IN (SELECT note_id FROM note WHERE deleted = 0"
			" AND user_id = ?) LIMIT ? OFFSET ?", table_name);
	jsize n = (*env)->GetStringLength(env, search_words), i;
	jchar *phrase = malloc((n + 2) * sizeof *phrase);
	char **ids = NULL;
	int count = 0;
	jobjectArray result;

	/* the words as one phrase; a double quote inside would end it */
	(*env)->GetStringRegion(env, search_words, 0, n, phrase + 1);
	phrase[0] = phrase[n + 1] = '"';
	for (i = 1; i <= n; i++)
		if (phrase[i] == '"')
			phrase[i] = ' ';
	sqlite3_bind_text16(st, 1, phrase, (n + 2) * sizeof *phrase, free);
	bind_str(env, st, 2, noteCatID);
	bind_str(env, st, 3, size);
	bind_str(env, st, 4, start);
	while (sqlite3_step(st) == SQLITE_ROW) {
		ids = realloc(ids, (count + 1) * sizeof *ids);
		ids[count++] = strdup((const char *) sqlite3_column_text(st, 0));
	}
	sqlite3_finalize(st);
	sqlite3_close(db);

	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++) {
		jstring id = (*env)->NewStringUTF(env, ids[i]);
		(*env)->SetObjectArrayElement(env, result, i, id);
		(*env)->DeleteLocalRef(env, id);
		free(ids[i]);
	}
	free(ids);
	return result;
}

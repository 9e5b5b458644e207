-- Schema of the shipped database R.raw.telririo (the build runs sqlite3 on this file).
-- The full-text table fsearch is not here: libfts (src/main/jni/fts.c) creates it with its
-- tokenizer custoken, which this sqlite3 does not know.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE note ([note_id] BIGINT(20) NOT NULL DEFAULT 0 PRIMARY KEY, [title] CHAR(32), [description] CHAR(255),
 [content] BLOB, [type] INT DEFAULT 0, [source] CHAR(128), [source_program] CHAR(128), [size] INT,
 [server_path] CHAR(255), [url] CHAR(128), [thumbnail] CHAR(128), [has_voice] BOOLEAN DEFAULT 0,
 [has_picture] BOOLEAN DEFAULT 0, [has_encrypt] BOOLEAN DEFAULT 0, [has_attachment] BOOLEAN DEFAULT 0,
 [privacy] INT DEFAULT 0, [deleted] INT DEFAULT 0, [sync_time] DATETIME, [view_count] INT DEFAULT 0,
 [like_count] INT DEFAULT 0, [comment_count] INT DEFAULT 0, [collect_count] INT DEFAULT 0,
 [share_count] INT DEFAULT 0, [tag_count] INT DEFAULT 0, [attachment_count] INT DEFAULT 0,
 [create_gps_x] CHAR(16), [create_gps_y] CHAR(16), [create_time] DATETIME, [update_time] DATETIME,
 [create_type] INT(1) DEFAULT 0, [source_url] CHAR(128), [user_id] INT, [category_id] BIGINT,
 [revision] INT, [ismodify] INT);

CREATE TABLE note_detail (note_id BIGINT, revision INT DEFAULT 1, create_time DATETIME, update_time DATETIME,
 content BLOB, md5 CHAR(255), ismodify INTEGER, PRIMARY KEY (note_id ASC));

CREATE TABLE note_revision (note_id BIGINT, max_revision INT DEFAULT 1, update_time DATETIME,
 PRIMARY KEY (note_id ASC));

CREATE TABLE category (cat_id BIGINT NOT NULL PRIMARY KEY, name CHAR(64), description CHAR(255),
 create_time DATETIME, update_time DATETIME, user_id INT, parent_id BIGINT DEFAULT 0, privacy INT DEFAULT 0,
 deleted INT DEFAULT 0, revision INT, ismodify INT);

CREATE TABLE tag (tag_id BIGINT NOT NULL PRIMARY KEY, name CHAR(64), description CHAR(255), note_id BIGINT,
 user_id INT, privacy INT DEFAULT 0, create_time DATETIME, update_time DATETIME, deleted INT DEFAULT 0,
 revision INT, ismodify INT);

CREATE TABLE attachment (attachment_id BIGINT NOT NULL PRIMARY KEY, note_id BIGINT, name CHAR(255),
 size FLOAT DEFAULT 0, server_path CHAR(255), client_path CHAR(255), create_time DATETIME, update_time DATETIME,
 deleted INT DEFAULT 0, revision INT, ismodify INT);

CREATE TABLE resource (note_id BIGINT NOT NULL, name CHAR(255) NOT NULL, server_path CHAR(255),
 client_path CHAR(255), size FLOAT DEFAULT 0, create_time DATETIME, revision INT, ismodify INT,
 PRIMARY KEY (note_id, name));

CREATE TABLE user (user_id INT NOT NULL PRIMARY KEY, introduction TEXT, login TEXT, type INT DEFAULT 0,
 sex INT DEFAULT 0, password TEXT, user_email TEXT, nick_name TEXT, picture TEXT, HZ_email TEXT, HZ_domain TEXT,
 sign_up_time DATETIME, last_sign_in_time DATETIME, VIP_sign_up_time DATETIME, deactive_time DATETIME,
 last_sync_time DATETIME, last_note_sync_time DATETIME, last_cate_sync_time DATETIME,
 last_tag_sync_time DATETIME, last_atta_sync_time DATETIME, space_quota INT, space_used INT, sync_quota INT,
 sync_used INT, usage_period INT, sina_login TEXT, sina_password TEXT, renren_login TEXT,
 renren_password TEXT, kaixin_login TEXT, kaixin_password TEXT, qq_login TEXT, qq_password TEXT,
 msn_login TEXT, msn_password TEXT, has_voice_count INT, has_encrypt_count INT, has_attachment_count INT,
 has_picture_count INT, default_category_id BIGINT, show_gps BOOLEAN, gps_x TEXT, gps_y TEXT,
 accept_email BOOLEAN);

CREATE TABLE sync (id INTEGER PRIMARY KEY AUTOINCREMENT, data_type INT, data_id BIGINT, user_id INT);

CREATE TABLE comment (comment_id INT NOT NULL PRIMARY KEY, user_id INT, note_id BIGINT, content TEXT,
 create_time DATETIME);

CREATE TABLE message (message_id INT NOT NULL PRIMARY KEY, user1_id INT, user2_id INT, content TEXT,
 create_time DATETIME, parent_id INT);

CREATE TABLE collect (note_id_new BIGINT PRIMARY KEY, user_id INT, note_id_from BIGINT, create_time DATETIME,
 gps_x CHAR(16), gps_y CHAR(16));

CREATE TABLE content (content_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id BIGINT, value TEXT);

-- the code's own statements (telriRioDatabase: createdbInfoSql, createShareNoteTableSql + ismodify)
CREATE TABLE dbinfo (id integer primary key autoincrement, ver varchar(60), info varchar(2000));

CREATE TABLE [sharenote] ([note_id] BIGINT(20) DEFAULT (0), [title] CHAR(32) DEFAULT (NULL), [description] CHAR(255) DEFAULT (NULL), [content] BLOB, [type] INT DEFAULT (0), [source] CHAR(128) DEFAULT (NULL), [source_program] CHAR(128) DEFAULT (NULL), [size] INT DEFAULT (NULL), [server_path] CHAR(255) DEFAULT (NULL), [url] CHAR(128) DEFAULT (NULL), [thumbnail] CHAR(128) DEFAULT (NULL), [has_voice] BOOLEAN DEFAULT (0), [has_picture] BOOLEAN DEFAULT (0), [has_encrypt] BOOLEAN DEFAULT (0), [has_attachment] BOOLEAN DEFAULT (0), [privacy] INT DEFAULT (0), [deleted] INT DEFAULT (0), [sync_time] DATETIME DEFAULT (NULL), [view_count] INT DEFAULT (0), [like_count] INT DEFAULT (0), [comment_count] INT DEFAULT (0), [collect_count] INT DEFAULT (0), [share_count] INT DEFAULT (0),[tag_count] INT DEFAULT (0), [attachment_count] INT DEFAULT (0), [create_gps_x] CHAR(16) DEFAULT (NULL), [create_gps_y] CHAR(16) DEFAULT (NULL), [create_time] DATETIME DEFAULT (NULL), [update_time] DATETIME DEFAULT (NULL), [create_type] INT(1) DEFAULT (0), [source_url] CHAR(128) DEFAULT (NULL), [user_id] INT DEFAULT (NULL), [category_id] INT DEFAULT (NULL), [ismodify] INT, CONSTRAINT [sqlite_autoindex_note_1] PRIMARY KEY ([note_id]));

-- Learner database shipped as src/main/assets/memorization.sqlite. Built from this file with
--   cd src/main/assets && rm -f memorization.sqlite && sqlite3 memorization.sqlite < memorization.sql
-- It is copied to databases/memorization.sqlite on the first start (ActiveAndroid's stand-in, or
-- DataBaseHelperMemorization.openM), and it is the only database the app reads at run time: the
-- first start attaches it as memo and fills it with the content tables of vocabulary.sqlite.
-- Here are the tables no content copy brings: the learner's own data (empty), tekei (word forms
-- for the "can" popup) and the tracing tables, whose rows come with the tracing content.
-- user_version stays at 30306, the version MainApplication opens it with.

-- Learning marks: register_type 0 = words.id (and kanji.id), 1 = my_words.id.
CREATE TABLE memorization (word_id INTEGER NOT NULL, is_memorization INTEGER NOT NULL DEFAULT 0, register_type INTEGER NOT NULL DEFAULT 0);

-- Own words and the upload copies (the same DDL as SQLConst, which keeps them if present).
CREATE TABLE my_words (id INTEGER PRIMARY KEY AUTOINCREMENT,card_id INTEGER NOT NULL,lesson_id INTEGER,situation_id INTEGER,long_hiragana TEXT,long_kanji TEXT,long_katakana TEXT,short_hiragana TEXT,short_kanji TEXT,short_katakana TEXT,type INTEGER,long_short_flg INTEGER DEFAULT 0,initial_display INTEGER DEFAULT 1,english TEXT,image_type INTEGER DEFAULT 0,image_filename TEXT,voice_filename TEXT,short_voice_filename TEXT,example_show_flg INTEGER,utiyoso_show_flg INTEGER,sort INTEGER NOT NULL DEFAULT 0,search_word TEXT,vgroup INTEGER,register_from INTEGER NOT NULL DEFAULT 1,description TEXT, category_id INTEGER NOT NULL DEFAULT 0);
CREATE TABLE user_data_upload_memorization (word_id INTEGER NOT NULL,is_memorization INTEGER NOT NULL,register_type INTEGER NOT NULL,flag INTEGER NOT NULL DEFAULT 0);
CREATE TABLE user_data_upload_my_words (id INTEGER PRIMARY KEY AUTOINCREMENT,card_id INTEGER NOT NULL,lesson_id INTEGER,situation_id INTEGER,short_hiragana TEXT,short_kanji TEXT,english TEXT,description TEXT,flag INTEGER NOT NULL DEFAULT 0);

-- Forms of word 6 (食べる) for the Possible2 popup. tekei: 1 potential, 2 て, 3 ないで, 4 passive,
-- 5 causative, 6 causative passive, 7 たい, 8 たくない; is_long 1 = polite, 2 = plain.
CREATE TABLE tekei (id INTEGER NOT NULL PRIMARY KEY, word_id INTEGER NOT NULL, word TEXT NOT NULL, tekei INTEGER NOT NULL, is_long INTEGER NOT NULL, voice_filename TEXT);
INSERT INTO tekei (id,word_id,word,tekei,is_long,voice_filename) VALUES
 (1,6,'食べられます',1,1,'w6_k1_l.mp3'),
 (2,6,'食べて',2,1,'w6_k2_l.mp3'),
 (3,6,'食べないで',3,1,'w6_k3_l.mp3'),
 (4,6,'食べられます',4,1,'w6_k4_l.mp3'),
 (5,6,'食べさせます',5,1,'w6_k5_l.mp3'),
 (6,6,'食べさせられます',6,1,'w6_k6_l.mp3'),
 (7,6,'食べたいです',7,1,'w6_k7_l.mp3'),
 (8,6,'食べたくないです',8,1,'w6_k8_l.mp3'),
 (9,6,'食べられる',1,2,'w6_k1_s.mp3'),
 (10,6,'食べて',2,2,'w6_k2_s.mp3'),
 (11,6,'食べないで',3,2,'w6_k3_s.mp3'),
 (12,6,'食べられる',4,2,'w6_k4_s.mp3'),
 (13,6,'食べさせる',5,2,'w6_k5_s.mp3'),
 (14,6,'食べさせられる',6,2,'w6_k6_s.mp3'),
 (15,6,'食べたい',7,2,'w6_k7_s.mp3'),
 (16,6,'食べたくない',8,2,'w6_k8_s.mp3');

-- Tracing (nazori). The same DDL as SQLConst, except that nazori_single also has init_json_file_a,
-- which NazoriModels reads (the judge parameters file under files/images; empty = default).
-- nazori_history and nazori_single_history are made empty by InitializeDatabaseTask.
CREATE TABLE nazori_single (id INTEGER PRIMARY KEY, name TEXT NOT NULL, stroke_json_file_name TEXT NOT NULL, image_file_name TEXT NOT NULL, sample_image_file_name TEXT NOT NULL, stroke_image_file_name TEXT, init_json_file_a TEXT);
CREATE TABLE nazori_word (id INTEGER PRIMARY KEY, group_id INTEGER NOT NULL, nazori_word TEXT NOT NULL, nazori_single_ids TEXT NOT NULL, type INTEGER NOT NULL, sound_file_name TEXT, lesson_id INTEGER, word_id INTEGER NOT NULL, class_id TEXT NOT NULL, level_id TEXT NOT NULL, search_word TEXT NOT NULL);
-- >>> Tracing rows (nazori_single, nazori_word) go here, with the tracing content. <<<

PRAGMA user_version = 30306;

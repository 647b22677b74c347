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

-- Tracing (nazori). The same DDL as SQLConst; nazori_single has init_json_file_a,
-- which NazoriModels reads (the judge parameters file under files/images; empty = default).
-- nazori_history and nazori_single_history are made empty by InitializeDatabaseTask.
CREATE TABLE nazori_single (id INTEGER PRIMARY KEY, name TEXT NOT NULL, stroke_json_file_name TEXT NOT NULL, image_file_name TEXT NOT NULL, sample_image_file_name TEXT NOT NULL, stroke_image_file_name TEXT, init_json_file_a TEXT);
CREATE TABLE nazori_word (id INTEGER PRIMARY KEY, group_id INTEGER NOT NULL, nazori_word TEXT NOT NULL, nazori_single_ids TEXT NOT NULL, type INTEGER NOT NULL, sound_file_name TEXT, lesson_id INTEGER, word_id INTEGER NOT NULL, class_id TEXT NOT NULL, level_id TEXT NOT NULL, search_word TEXT NOT NULL);
-- Tracing content of level voc_nazori_hk_common (its media: the content pack of that level).
-- nazori_single: one character each; the stroke JSON (points on a 0..300 frame, strokes 0..n-1),
-- the model, sample and stroke-order images live in files/images. init_json_file_a empty = the
-- default judge parameters (R.string.nazori_default_parameter).
INSERT INTO nazori_single (id,name,stroke_json_file_name,image_file_name,sample_image_file_name,stroke_image_file_name,init_json_file_a) VALUES
 (1,'あ','nz1.json','nz1_model.png','nz1_sample.png','nz1_stroke.png',''),
 (2,'い','nz2.json','nz2_model.png','nz2_sample.png','nz2_stroke.png',''),
 (3,'う','nz3.json','nz3_model.png','nz3_sample.png','nz3_stroke.png',''),
 (4,'え','nz4.json','nz4_model.png','nz4_sample.png','nz4_stroke.png',''),
 (5,'お','nz5.json','nz5_model.png','nz5_sample.png','nz5_stroke.png',''),
 (6,'か','nz6.json','nz6_model.png','nz6_sample.png','nz6_stroke.png',''),
 (7,'ア','nz7.json','nz7_model.png','nz7_sample.png','nz7_stroke.png',''),
 (8,'イ','nz8.json','nz8_model.png','nz8_sample.png','nz8_stroke.png',''),
 (9,'ウ','nz9.json','nz9_model.png','nz9_sample.png','nz9_stroke.png',''),
 (10,'エ','nz10.json','nz10_model.png','nz10_sample.png','nz10_stroke.png',''),
 (11,'オ','nz11.json','nz11_model.png','nz11_sample.png','nz11_stroke.png',''),
 (12,'カ','nz12.json','nz12_model.png','nz12_sample.png','nz12_stroke.png',''),
 (13,'人','nz13.json','nz13_model.png','nz13_sample.png','nz13_stroke.png',''),
 (14,'水','nz14.json','nz14_model.png','nz14_sample.png','nz14_stroke.png',''),
 (15,'本','nz15.json','nz15_model.png','nz15_sample.png','nz15_stroke.png',''),
 (16,'大','nz16.json','nz16_model.png','nz16_sample.png','nz16_stroke.png',''),
 (17,'学','nz17.json','nz17_model.png','nz17_sample.png','nz17_stroke.png',''),
 (18,'食','nz18.json','nz18_model.png','nz18_sample.png','nz18_stroke.png',''),
 (19,'ひ','nz19.json','nz19_model.png','nz19_sample.png','nz19_stroke.png',''),
 (20,'と','nz20.json','nz20_model.png','nz20_sample.png','nz20_stroke.png',''),
 (21,'み','nz21.json','nz21_model.png','nz21_sample.png','nz21_stroke.png',''),
 (22,'ず','nz22.json','nz22_model.png','nz22_sample.png','nz22_stroke.png',''),
 (23,'ほ','nz23.json','nz23_model.png','nz23_sample.png','nz23_stroke.png',''),
 (24,'ん','nz24.json','nz24_model.png','nz24_sample.png','nz24_stroke.png',''),
 (25,'家','nz25.json','nz25_model.png','nz25_sample.png','nz25_stroke.png','');
-- nazori_word: type 1001 kana / 1002 kanji; word_id = hirakata.id (kana), kanji.id (kanji) or
-- words.id (words, with their lesson); rows with the same characters share a group_id, the key of
-- nazori_history. search_word: "!!!" before every reading the search may start with.
INSERT INTO nazori_word (id,group_id,nazori_word,nazori_single_ids,type,sound_file_name,lesson_id,word_id,class_id,level_id,search_word) VALUES
 (1,1,'あ','1',1001,'nz_g1.mp3',NULL,1,'voc_nazori_hk_common','voc_nazori_hk_common','!!!あ'),
 (2,2,'い','2',1001,'nz_g2.mp3',NULL,2,'voc_nazori_hk_common','voc_nazori_hk_common','!!!い'),
 (3,3,'う','3',1001,'nz_g3.mp3',NULL,3,'voc_nazori_hk_common','voc_nazori_hk_common','!!!う'),
 (4,4,'え','4',1001,'nz_g4.mp3',NULL,4,'voc_nazori_hk_common','voc_nazori_hk_common','!!!え'),
 (5,5,'お','5',1001,'nz_g5.mp3',NULL,5,'voc_nazori_hk_common','voc_nazori_hk_common','!!!お'),
 (6,6,'か','6',1001,'nz_g6.mp3',NULL,6,'voc_nazori_hk_common','voc_nazori_hk_common','!!!か'),
 (7,7,'ア','7',1001,'nz_g7.mp3',NULL,1,'voc_nazori_hk_common','voc_nazori_hk_common','!!!ア,!!!あ'),
 (8,8,'イ','8',1001,'nz_g8.mp3',NULL,2,'voc_nazori_hk_common','voc_nazori_hk_common','!!!イ,!!!い'),
 (9,9,'ウ','9',1001,'nz_g9.mp3',NULL,3,'voc_nazori_hk_common','voc_nazori_hk_common','!!!ウ,!!!う'),
 (10,10,'エ','10',1001,'nz_g10.mp3',NULL,4,'voc_nazori_hk_common','voc_nazori_hk_common','!!!エ,!!!え'),
 (11,11,'オ','11',1001,'nz_g11.mp3',NULL,5,'voc_nazori_hk_common','voc_nazori_hk_common','!!!オ,!!!お'),
 (12,12,'カ','12',1001,'nz_g12.mp3',NULL,6,'voc_nazori_hk_common','voc_nazori_hk_common','!!!カ,!!!か'),
 (13,13,'人','13',1002,'nz_g13.mp3',NULL,101,'voc_nazori_hk_common','voc_nazori_hk_common','!!!人,!!!ひと,!!!じん,!!!にん'),
 (14,14,'水','14',1002,'nz_g14.mp3',NULL,102,'voc_nazori_hk_common','voc_nazori_hk_common','!!!水,!!!みず,!!!すい'),
 (15,15,'本','15',1002,'nz_g15.mp3',NULL,103,'voc_nazori_hk_common','voc_nazori_hk_common','!!!本,!!!ほん,!!!もと'),
 (16,16,'大','16',1002,'nz_g16.mp3',NULL,104,'voc_nazori_hk_common','voc_nazori_hk_common','!!!大,!!!おお,!!!だい,!!!たい'),
 (17,17,'学','17',1002,'nz_g17.mp3',NULL,105,'voc_nazori_hk_common','voc_nazori_hk_common','!!!学,!!!がく,!!!まなぶ'),
 (18,18,'食','18',1002,'nz_g18.mp3',NULL,106,'voc_nazori_hk_common','voc_nazori_hk_common','!!!食,!!!しょく,!!!たべる'),
 (19,19,'ひと','19/20',1001,'nz_g19.mp3',1,1,'voc_nazori_hk_common','voc_nazori_hk_common','!!!ひと'),
 (20,13,'人','13',1002,'nz_g13.mp3',1,1,'voc_nazori_hk_common','voc_nazori_hk_common','!!!人,!!!ひと'),
 (21,21,'みず','21/22',1001,'nz_g21.mp3',3,8,'voc_nazori_hk_common','voc_nazori_hk_common','!!!みず'),
 (22,14,'水','14',1002,'nz_g14.mp3',3,8,'voc_nazori_hk_common','voc_nazori_hk_common','!!!水,!!!みず'),
 (23,23,'いえ','2/4',1001,'nz_g23.mp3',4,10,'voc_nazori_hk_common','voc_nazori_hk_common','!!!いえ'),
 (24,24,'家','25',1002,'nz_g24.mp3',4,10,'voc_nazori_hk_common','voc_nazori_hk_common','!!!家,!!!いえ'),
 (25,25,'ほん','23/24',1001,'nz_g25.mp3',5,11,'voc_nazori_hk_common','voc_nazori_hk_common','!!!ほん'),
 (26,15,'本','15',1002,'nz_g15.mp3',5,11,'voc_nazori_hk_common','voc_nazori_hk_common','!!!本,!!!ほん');

PRAGMA user_version = 30306;

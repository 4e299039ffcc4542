-- The labels that DBLanguageStrings reads: one row a key (lower case), its Greek and English text.
create table label_dictionary (
  rec_key   VARCHAR2(200) not null,
  descr_gr  VARCHAR2(4000),
  descr_en  VARCHAR2(4000),
  constraint pk_label_dictionary primary key (rec_key)
)

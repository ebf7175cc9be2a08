-- MariaDB schema of the beans: every table and column their SQL names, with the reference rows
-- that the code names by number.

create table account_type (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

create table account_usr (
  id bigint not null auto_increment primary key,
  login varchar(255) not null,
  password varchar(255) not null,
  account_type_id bigint not null,
  fname varchar(255),
  lname varchar(255),
  ip_address varchar(64),
  phone_identifier varchar(255),
  unique_identifier varchar(255),
  sys_date timestamp not null default current_timestamp,
  last_login timestamp not null default current_timestamp,
  is_blocked int not null default 0
);

create table language (
  id bigint not null auto_increment primary key,
  name varchar(255) not null,
  code varchar(16) not null
);

create table item_status (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

create table item_type (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

-- a language version of an item shares the item's id
create table item (
  id bigint not null auto_increment,
  lang_id bigint not null,
  name varchar(255) not null,
  pid bigint,
  insert_date timestamp not null default current_timestamp,
  item_status_id bigint not null default 1,
  item_type_id bigint not null,
  primary key (id, lang_id)
);

create table days (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

create table notification (
  id bigint not null auto_increment primary key,
  `text` text,
  item_id bigint not null,
  day_id bigint not null,
  lang_id bigint not null,
  time_col varchar(16),
  insert_date timestamp not null default current_timestamp
);

create table content_article (
  id bigint not null auto_increment primary key,
  `text` text,
  notification_id bigint not null,
  file_id bigint,
  lang_id bigint not null,
  insert_date timestamp not null default current_timestamp
);

create table user_item (
  id bigint not null auto_increment primary key,
  user_id bigint not null,
  item_id bigint not null
);

create table file (
  id bigint not null auto_increment primary key,
  name varchar(255),
  size bigint,
  data longblob,
  content_type varchar(255),
  authorization_required int not null default 0
);

create table sized_images_cashe (
  id bigint not null auto_increment primary key,
  file_id bigint not null,
  width int not null,
  height int not null,
  data longblob
);

create table report_type (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

create table report_status (
  id bigint not null auto_increment primary key,
  name varchar(255) not null
);

create table report (
  id bigint not null auto_increment primary key,
  user_id bigint not null,
  report_type_id bigint not null default 1,
  report_status_id bigint not null default 1,
  header varchar(255),
  comment text,
  sys_date timestamp not null default current_timestamp
);

create table report_file (
  id bigint not null auto_increment primary key,
  file_id bigint not null,
  report_id bigint not null
);

create table property_type (
  id bigint not null auto_increment primary key,
  name varchar(255) not null,
  check_pattern varchar(255),
  example varchar(255)
);

create table property (
  id bigint not null auto_increment primary key,
  name varchar(255) not null,
  property_type_id bigint not null
);

create table property_value_list (
  id bigint not null auto_increment primary key,
  name varchar(255) not null,
  property_id bigint not null,
  parent_id bigint
);

create table section_property (
  id bigint not null auto_increment primary key,
  property_id bigint not null
);

insert into item_status (id, name) values (1, 'active'), (2, 'archive');
insert into item_type (id, name) values (1, 'positive'), (2, 'negative');
insert into account_type (id, name) values (1, 'admin'), (2, 'user');
insert into report_type (id, name) values (1, 'report');
insert into report_status (id, name) values (1, 'new');
insert into days (id, name) values
  (1, 'Day 1'), (2, 'Day 2'), (3, 'Day 3'), (4, 'Day 4'), (5, 'Day 5'), (6, 'Day 6'), (7, 'Day 7'),
  (8, 'Day 8'), (9, 'Day 9'), (10, 'Day 10'), (11, 'Day 11'), (12, 'Day 12'), (13, 'Day 13'),
  (14, 'Day 14'), (15, 'Day 15'), (16, 'Day 16'), (17, 'Day 17'), (18, 'Day 18'), (19, 'Day 19'),
  (20, 'Day 20'), (21, 'Day 21');

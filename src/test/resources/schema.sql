create table users (id int primary key, name varchar(20));
insert into users values (1, '张三'), (2, '李四');

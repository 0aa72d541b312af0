select name from users where id = :id

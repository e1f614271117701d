-- The table of UserService's JDBC implementation.
CREATE TABLE security_user (
    id BIGINT PRIMARY KEY,
    handle VARCHAR(64) NOT NULL UNIQUE,
    first_name VARCHAR(64),
    last_name VARCHAR(64),
    email VARCHAR(128)
);

package com.galvonor.security.groups.services.impl;

import com.galvonor.security.groups.services.SecurityGroupException;
import com.galvonor.security.groups.services.UserService;
import com.galvonor.security.groups.services.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * UserService over JDBC, reading the security_user table of security_user.sql.
 *
 * This class is thread safe if the DataSource is.
 */
public class JdbcUserService extends JdbcService implements UserService {

    /**
     * Selects the users' columns.
     */
    private static final String SELECT = "SELECT id, handle, first_name, last_name, email FROM security_user";

    /**
     * The columns by the name of the UserDTO field that a search can be sorted by.
     */
    private static final Map<String, String> SORT_COLUMNS = Map.of("id", "id", "handle", "handle", "firstName",
        "first_name", "lastName", "last_name", "email", "email");

    /**
     * Maps a row to a user.
     */
    private static final RowMapper<UserDTO> USER = row -> new UserDTO(row.getLong(1), row.getString(2),
        row.getString(3), row.getString(4), row.getString(5));

    /**
     * Creates the service.
     *
     * @param dataSource
     *            the source of the database connections
     */
    public JdbcUserService(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * Gets user by its id.
     *
     * @param userId user's id.
     * @return the user(or null if no user is found with that id).
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public UserDTO get(long userId) throws SecurityGroupException {
        return first(query(SELECT + " WHERE id = ?", USER, userId));
    }

    /**
     * Searches the users whose handle contains the query, ignoring case, ordered by handle.
     *
     * @param query the user's query.
     * @return the list of users.
     * @throws IllegalArgumentException if the query is null or empty.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> search(String query) throws SecurityGroupException {
        return search(query, "handle");
    }

    /**
     * Searches the users whose handle contains the query, ignoring case, sorted by the named UserDTO field,
     * then by handle.
     *
     * @param query the user's query.
     * @param querySortBy the sort by field name: id, handle, firstName, lastName or email.
     * @return the list of users.
     * @throws IllegalArgumentException if the query is null or empty, or the field is not one of those.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> search(String query, String querySortBy) throws SecurityGroupException {
        checkText(query, "query");
        String column = querySortBy == null ? null : SORT_COLUMNS.get(querySortBy);
        if (column == null) {
            throw new IllegalArgumentException("Can't sort by " + querySortBy);
        }
        return query(SELECT + " WHERE LOCATE(LOWER(?), LOWER(handle)) > 0 ORDER BY " + column + ", handle", USER,
            query);
    }

    /**
     * Gets the users of the given handles, in their order; unknown handles are skipped.
     *
     * @param handles the handles to look up for users.
     * @return the list of associated users.
     * @throws IllegalArgumentException if the handles is null or empty.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> getUsersByHandles(String[] handles) throws SecurityGroupException {
        if (handles == null || handles.length == 0) {
            throw new IllegalArgumentException("handles must not be null or empty");
        }
        List<UserDTO> users = new ArrayList<>();
        for (String handle : handles) {
            users.addAll(query(SELECT + " WHERE handle = ?", USER, handle));
        }
        return users;
    }
}

package com.galvonor.security.groups.services;

import com.galvonor.security.groups.services.dto.UserDTO;

import java.util.List;

/**
 * The service interface only has read access to user related data.
 */
public interface UserService {

    /**
     * Gets user by its id.
     *
     * @param userId user's id.
     * @return the user(or null if no user is found with that id).
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public UserDTO get(long userId) throws SecurityGroupException;

    /**
     * <p>
     * Search users by the given query's handle.
     * </p>
     *
     * @param query the user's query.
     * @return the list of users.
     * @throws IllegalArgumentException if the query is invalid.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> search(String query) throws IllegalArgumentException, SecurityGroupException;

    /**
     * <p>
     * Search users by the given query's handle and sort by the specified querySortBy content.
     * </p>
     *
     * @param query the user's query.
     * @param querySortBy the sort by field name.
     * @return the list of users.
     * @throws IllegalArgumentException if the query is invalid.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> search(String query, String querySortBy) throws IllegalArgumentException, SecurityGroupException;

    /**
     * Gets a list of users by looking up from its handle.
     *
     * @param handles the handles to look up for users.
     * @return the list of associated users.
     * @throws IllegalArgumentException if the handles is null or empty.
     * @throws SecurityGroupException if there is any error during the operation.
     */
    public List<UserDTO> getUsersByHandles(String[] handles) throws IllegalArgumentException, SecurityGroupException;
}

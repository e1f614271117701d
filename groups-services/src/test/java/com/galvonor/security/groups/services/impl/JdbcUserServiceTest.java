/*
 * Tests JdbcUserService on one H2 database, made once for the whole class through GroupsExample
 * and shared by every test, which only read from it. The tests cover lookup by id and by handle,
 * case-insensitive handle search with its sort orders, argument checks, and the wrapping of
 * database failures.
 */
package com.galvonor.security.groups.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvonor.security.groups.services.SecurityGroupException;
import com.galvonor.security.groups.services.dto.UserDTO;

import example.GroupsExample;

import java.util.List;
import java.util.stream.Collectors;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs JdbcUserService on the example's H2 database: alice Young, malcolm Adams and bob Stone.
 */
class JdbcUserServiceTest {

    /**
     * The service under test.
     */
    private static JdbcUserService service;

    /**
     * Makes the database as the example does.
     */
    @BeforeAll
    static void createService() throws Exception {
        service = new JdbcUserService(GroupsExample.createDatabase("users"));
    }

    /**
     * The handles of users.
     */
    private static List<String> handles(List<UserDTO> users) {
        return users.stream().map(UserDTO::getHandle).collect(Collectors.toList());
    }

    @Test
    void looksUsersUp() throws Exception {
        assertEquals("Alice", service.get(1).getFirstName());
        assertNull(service.get(99));
        // Results follow the order of the handles array, not the id order. The unknown handle is
        // skipped rather than failing the call.
        assertEquals(List.of("bob", "alice"), handles(service.getUsersByHandles(new String[] {"bob", "nobody", "alice"})));
    }

    @Test
    void searchesByHandleIgnoringCase() throws Exception {
        // Both sides are lowered, so "AL" matches alice and malcolm but not bob. The default sort
        // by handle puts alice first.
        assertEquals(List.of("alice", "malcolm"), handles(service.search("AL")));
        // Sorting by last name puts Adams (malcolm) before Young (alice).
        assertEquals(List.of("malcolm", "alice"), handles(service.search("al", "lastName")));
        // LOCATE searches for the text as written, unlike a LIKE pattern, so "%" matches only
        // handles that contain a percent sign, and none does.
        assertEquals(List.of(), service.search("%"));
    }

    @Test
    void rejectsBadArgumentsAndReportsFailures() {
        assertThrows(IllegalArgumentException.class, () -> service.search(null));
        assertThrows(IllegalArgumentException.class, () -> service.search(""));
        // "first_name" is a column name, not a UserDTO field name, so it is not a key of
        // SORT_COLUMNS.
        assertThrows(IllegalArgumentException.class, () -> service.search("al", "first_name"));
        assertThrows(IllegalArgumentException.class, () -> service.search("al", null));
        assertThrows(IllegalArgumentException.class, () -> service.getUsersByHandles(null));
        assertThrows(IllegalArgumentException.class, () -> service.getUsersByHandles(new String[0]));
        JdbcDataSource noTable = new JdbcDataSource();
        noTable.setURL("jdbc:h2:mem:");
        // The empty unnamed database has no security_user table, so the SQLException comes back as
        // a SecurityGroupException.
        assertThrows(SecurityGroupException.class, () -> new JdbcUserService(noTable).get(1));
    }
}

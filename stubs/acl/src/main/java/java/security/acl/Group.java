/*
 * Stand-in for java.security.acl.Group, which the JDK removed in Java 14 and JBoss's SimpleGroup still
 * implements. It is patched into java.base at run time (see README.md).
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A group of principals, itself a principal.
 */
public interface Group extends Principal {

    /**
     * Adds a member to the group.
     *
     * @param user the principal to add
     * @return true if it was added, false if it was already a member
     */
    boolean addMember(Principal user);

    /**
     * Removes a member from the group.
     *
     * @param user the principal to remove
     * @return true if it was removed, false if it was not a member
     */
    boolean removeMember(Principal user);

    /**
     * Tells whether a principal is a member of the group.
     *
     * @param member the principal to look for
     * @return true if it is a member
     */
    boolean isMember(Principal member);

    /**
     * Lists the members of the group.
     *
     * @return the members
     */
    Enumeration<? extends Principal> members();
}

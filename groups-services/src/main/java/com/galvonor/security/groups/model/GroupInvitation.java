package com.galvonor.security.groups.model;

/**
 * An invitation of a user to a security group.
 *
 * This class is immutable and thread safe.
 */
public class GroupInvitation {

    /**
     * The invitation's id.
     */
    private final long id;

    /**
     * The id of the group the user is invited to.
     */
    private final long groupId;

    /**
     * The id of the invited user.
     */
    private final long userId;

    /**
     * The invitation's status, such as "PENDING" or "ACCEPTED".
     */
    private final String status;

    /**
     * Creates an invitation.
     *
     * @param id
     *            the invitation's id (ignored when the invitation is added)
     * @param groupId
     *            the id of the group
     * @param userId
     *            the id of the invited user
     * @param status
     *            the status
     */
    public GroupInvitation(long id, long groupId, long userId, String status) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.status = status;
    }

    /**
     * @return the invitation's id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the id of the group
     */
    public long getGroupId() {
        return groupId;
    }

    /**
     * @return the id of the invited user
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the fields, for reading
     */
    @Override
    public String toString() {
        return "GroupInvitation[id=" + id + ", groupId=" + groupId + ", userId=" + userId + ", status=" + status + "]";
    }
}

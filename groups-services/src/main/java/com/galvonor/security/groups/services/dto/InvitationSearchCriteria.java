package com.galvonor.security.groups.services.dto;

/**
 * The filters of an invitation search; a null filter matches any value.
 *
 * This class is immutable and thread safe.
 */
public class InvitationSearchCriteria {

    /**
     * The id of the invited user, or null for any.
     */
    private final Long userId;

    /**
     * The invitation's status, or null for any.
     */
    private final String status;

    /**
     * Creates the criteria.
     *
     * @param userId
     *            the id of the invited user, or null for any
     * @param status
     *            the invitation's status, or null for any
     */
    public InvitationSearchCriteria(Long userId, String status) {
        this.userId = userId;
        this.status = status;
    }

    /**
     * @return the id of the invited user, or null for any
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @return the invitation's status, or null for any
     */
    public String getStatus() {
        return status;
    }
}

package com.galvonor.security.groups.services;

import com.galvonor.security.groups.model.GroupInvitation;
import com.galvonor.security.groups.services.dto.InvitationSearchCriteria;
import com.galvonor.security.groups.services.dto.PagedResult;

/**
 * This class represents service that can be used to manipulate GroupInvitation's.
 *
 * This class is thread safe if provided arguments are thread safe.
 *
 */
public interface GroupInvitationService {

    /**
     * This method performs creation of new invitation.
     *
     *
     * @param invitation
     *            invitation to create (id will be ignored)
     * @return id of created invitation
     *
     *
     * @throws IllegalArgumentException
     *             if invitation is null.
     * @throws SecurityGroupException
     *             if error occurs
     */
    public long addInvitation(GroupInvitation invitation) throws IllegalArgumentException, SecurityGroupException;

    /**
     * This method updates invitation.
     *
     * @param invitation
     *            invitation to update
     *
     * @throws IllegalArgumentException
     *             if invitation is null.
     * @throws EntityNotFoundException
     *             if invitation with given id does not exist.
     * @throws SecurityGroupException
     *             if error occurs
     */
    public void updateInvitation(GroupInvitation invitation) throws IllegalArgumentException,
            EntityNotFoundException, SecurityGroupException;

    /**
     * This method returns invitation with given id.
     *
     * @param invitationId
     *            id of invitation
     * @return invitation, if such exists, null otherwise.
     *
     * @throws SecurityGroupException
     *             if error occurs
     */
    public GroupInvitation getInvitation(long invitationId) throws SecurityGroupException;

    /**
     * This method performs search for invitations given the criteria and groupId.
     * <p>
     * Note: if <code>pageSize==Integer.MAX_VALUE</code> - all items must be returned.
     *
     * @param criteria
     *            criteria to filter results
     * @param groupId
     *            group id (pass in non-positive number to search across all groups)
     * @param pageNumber
     *            number of page to return, starting with 0
     * @param pageSize
     *            number of items per page
     *
     * @return one page of invitations.
     *
     * @throws IllegalArgumentException
     *             if criteria is null, pageNumber is negative or pageSize is non-positive
     * @throws SecurityGroupException
     *             if other error occurs
     */
    public PagedResult<GroupInvitation> search(InvitationSearchCriteria criteria, long groupId, int pageNumber,
            int pageSize) throws IllegalArgumentException, SecurityGroupException;

    /**
     * <p>
     * Sends an e-mail with an invitation to the given recipient.
     * </p>
     *
     *
     * @param invitation
     *            the invitation to send
     * @param recipientEmail
     *            the email address of the recipient
     * @param subject
     *            the subject of the email
     * @param message
     *            the message to include in the email
     *
     *
     * @throws IllegalArgumentException
     *             if invitation is null, or any argument is null/empty String
     * @throws SecurityGroupException
     *             if error occurs
     */
    public void sendInvitation(GroupInvitation invitation, String recipientEmail, String subject, String message)
            throws IllegalArgumentException, SecurityGroupException;


    /**
     * <p>
     * Retrieves the invitation for given groupId and userId.
     * </p>
     *
     * @param groupId
     *            the group id
     * @param userId
     *            the user id
     * @return invitation if such exists, null otherwise.
     *
     * @throws IllegalArgumentException
     *             if groupId is non-positive or userId is non-positive
     * @throws SecurityGroupException
     *             if other error occurs
     *
     */
    public GroupInvitation getInvitation(long groupId, long userId) throws SecurityGroupException;
}

package com.galvonor.security.groups.services.impl;

import com.galvonor.security.groups.model.GroupInvitation;
import com.galvonor.security.groups.services.EntityNotFoundException;
import com.galvonor.security.groups.services.GroupInvitationService;
import com.galvonor.security.groups.services.SecurityGroupException;
import com.galvonor.security.groups.services.dto.InvitationSearchCriteria;
import com.galvonor.security.groups.services.dto.PagedResult;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

/**
 * GroupInvitationService over JDBC, on the group_invitation table of group_invitation.sql, that sends
 * invitations through a mail Session: its "mail.smtp.host" and "mail.smtp.port" name the SMTP server,
 * and "mail.from" the sender.
 *
 * This class is thread safe if the DataSource is.
 */
public class JdbcGroupInvitationService extends JdbcService implements GroupInvitationService {

    /**
     * Selects the invitations' columns.
     */
    private static final String SELECT = "SELECT id, group_id, user_id, status FROM group_invitation";

    /**
     * Maps a row to an invitation.
     */
    private static final RowMapper<GroupInvitation> INVITATION = row -> new GroupInvitation(row.getLong(1),
        row.getLong(2), row.getLong(3), row.getString(4));

    /**
     * The session that sends the mail.
     */
    private final Session mailSession;

    /**
     * Creates the service.
     *
     * @param dataSource
     *            the source of the database connections
     * @param mailSession
     *            the session that sends the invitations by mail
     */
    public JdbcGroupInvitationService(DataSource dataSource, Session mailSession) {
        super(dataSource);
        this.mailSession = mailSession;
    }

    /**
     * Inserts the invitation; its id is ignored.
     *
     * @param invitation
     *            the invitation
     * @return the new invitation's id
     * @throws IllegalArgumentException
     *             if invitation is null
     * @throws SecurityGroupException
     *             if the insert fails
     */
    public long addInvitation(GroupInvitation invitation) throws SecurityGroupException {
        checkInvitation(invitation);
        return update("INSERT INTO group_invitation (group_id, user_id, status) VALUES (?, ?, ?)", true,
            invitation.getGroupId(), invitation.getUserId(), invitation.getStatus());
    }

    /**
     * Updates the invitation of the given id.
     *
     * @param invitation
     *            the invitation
     * @throws IllegalArgumentException
     *             if invitation is null
     * @throws SecurityGroupException
     *             EntityNotFoundException if there is no invitation of its id, or if the update fails
     */
    public void updateInvitation(GroupInvitation invitation) throws SecurityGroupException {
        checkInvitation(invitation);
        if (update("UPDATE group_invitation SET group_id = ?, user_id = ?, status = ? WHERE id = ?", false,
            invitation.getGroupId(), invitation.getUserId(), invitation.getStatus(), invitation.getId()) == 0) {
            throw new EntityNotFoundException("No invitation with id " + invitation.getId());
        }
    }

    /**
     * Gets an invitation.
     *
     * @param invitationId
     *            the invitation's id
     * @return the invitation, or null if there is none
     * @throws SecurityGroupException
     *             if the query fails
     */
    public GroupInvitation getInvitation(long invitationId) throws SecurityGroupException {
        return first(query(SELECT + " WHERE id = ?", INVITATION, invitationId));
    }

    /**
     * Gets the invitation of a user to a group, the first one if there are several.
     *
     * @param groupId
     *            the group id
     * @param userId
     *            the user id
     * @return the invitation, or null if there is none
     * @throws IllegalArgumentException
     *             if groupId or userId is non-positive
     * @throws SecurityGroupException
     *             if the query fails
     */
    public GroupInvitation getInvitation(long groupId, long userId) throws SecurityGroupException {
        if (groupId <= 0 || userId <= 0) {
            throw new IllegalArgumentException("groupId and userId must be positive");
        }
        return first(query(SELECT + " WHERE group_id = ? AND user_id = ? ORDER BY id", INVITATION, groupId, userId));
    }

    /**
     * Searches invitations, ordered by id.
     *
     * @param criteria
     *            the filters
     * @param groupId
     *            the group, or a non-positive number for all groups
     * @param pageNumber
     *            the page, starting with 0
     * @param pageSize
     *            the number of items per page; Integer.MAX_VALUE for all items
     * @return the page and the total
     * @throws IllegalArgumentException
     *             if criteria is null, pageNumber is negative or pageSize is non-positive
     * @throws SecurityGroupException
     *             if a query fails
     */
    public PagedResult<GroupInvitation> search(InvitationSearchCriteria criteria, long groupId, int pageNumber,
        int pageSize) throws SecurityGroupException {
        if (criteria == null || pageNumber < 0 || pageSize <= 0) {
            throw new IllegalArgumentException("criteria must not be null, pageNumber negative or pageSize non-positive");
        }
        StringBuilder where = new StringBuilder(" WHERE 1 = 1");
        List<Object> parameters = new ArrayList<>();
        if (groupId > 0) {
            where.append(" AND group_id = ?");
            parameters.add(groupId);
        }
        if (criteria.getUserId() != null) {
            where.append(" AND user_id = ?");
            parameters.add(criteria.getUserId());
        }
        if (criteria.getStatus() != null) {
            where.append(" AND status = ?");
            parameters.add(criteria.getStatus());
        }
        long total = query("SELECT COUNT(*) FROM group_invitation" + where, row -> row.getLong(1),
            parameters.toArray()).get(0);
        where.append(" ORDER BY id");
        if (pageSize != Integer.MAX_VALUE) {
            where.append(" OFFSET ? ROWS FETCH FIRST ? ROWS ONLY");
            parameters.add((long) pageNumber * pageSize);
            parameters.add(pageSize);
        }
        return new PagedResult<>(query(SELECT + where, INVITATION, parameters.toArray()), total);
    }

    /**
     * Mails the given subject and message to the recipient through the mail Session.
     *
     * @param invitation
     *            the invitation
     * @param recipientEmail
     *            the recipient's address
     * @param subject
     *            the subject
     * @param message
     *            the text
     * @throws IllegalArgumentException
     *             if invitation is null, or any other argument is null or empty
     * @throws SecurityGroupException
     *             if the mail can't be sent
     */
    public void sendInvitation(GroupInvitation invitation, String recipientEmail, String subject, String message)
        throws SecurityGroupException {
        checkInvitation(invitation);
        checkText(recipientEmail, "recipientEmail");
        checkText(subject, "subject");
        checkText(message, "message");
        try {
            MimeMessage mail = new MimeMessage(mailSession);
            mail.setFrom();
            mail.setRecipients(Message.RecipientType.TO, recipientEmail);
            mail.setSubject(subject);
            mail.setText(message);
            Transport.send(mail);
        } catch (MessagingException e) {
            throw new SecurityGroupException("Failed to send invitation " + invitation.getId(), e);
        }
    }

    /**
     * Rejects a null invitation.
     *
     * @param invitation
     *            the invitation
     * @throws IllegalArgumentException
     *             if it is null
     */
    private static void checkInvitation(GroupInvitation invitation) {
        if (invitation == null) {
            throw new IllegalArgumentException("invitation must not be null");
        }
    }
}

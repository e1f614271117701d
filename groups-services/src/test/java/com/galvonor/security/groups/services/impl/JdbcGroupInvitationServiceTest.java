/*
 * Tests JdbcGroupInvitationService against a fresh in-memory H2 database per test, built from the
 * group_invitation.sql script on the classpath. The shared field service sends mail to a localhost
 * port where nothing listens, so any test that must deliver mail builds its own service on a
 * running GreenMail SMTP server. The tests cover storing and reading invitations, paged search,
 * mail delivery, argument checks and the wrapping of failures in SecurityGroupException.
 */
package com.galvonor.security.groups.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvonor.security.groups.model.GroupInvitation;
import com.galvonor.security.groups.services.EntityNotFoundException;
import com.galvonor.security.groups.services.SecurityGroupException;
import com.galvonor.security.groups.services.dto.InvitationSearchCriteria;
import com.galvonor.security.groups.services.dto.PagedResult;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Runs JdbcGroupInvitationService on a fresh H2 database, with its mail caught by GreenMail on localhost.
 */
class JdbcGroupInvitationServiceTest {

    /**
     * The number of databases made, which names the next.
     */
    private static int databases;

    /**
     * The database of the test.
     */
    private final JdbcDataSource dataSource = new JdbcDataSource();

    /**
     * The service under test, with mail to a port where nothing listens.
     */
    private JdbcGroupInvitationService service;

    /**
     * Makes a fresh database from the shipped schema, and the service over it.
     */
    @BeforeEach
    void createService() throws Exception {
        // The static counter gives each test its own database name, so no rows carry over between
        // tests. DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the script's
        // connection closes; without it, the table would be gone before the service opened its own
        // connection.
        dataSource.setURL("jdbc:h2:mem:invitations" + databases++ + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:group_invitation.sql'");
        }
        // Port 0 asks for a free port. The socket is closed when the try block ends, which leaves
        // a port with no SMTP server behind it, so sends through the field service fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            service = service(closed.getLocalPort());
        }
    }

    /**
     * Makes the service with mail to a port of localhost.
     */
    private JdbcGroupInvitationService service(int smtpPort) {
        Properties mail = new Properties();
        mail.put("mail.smtp.host", "localhost");
        mail.put("mail.smtp.port", String.valueOf(smtpPort));
        // MimeMessage.setFrom() with no argument takes its sender from the mail.from property.
        mail.put("mail.from", "groups@localhost");
        return new JdbcGroupInvitationService(dataSource, Session.getInstance(mail));
    }

    @Test
    void keepsInvitations() throws Exception {
        long id = service.addInvitation(new GroupInvitation(99, 10, 1, "PENDING"));
        // The id 99 passed in is ignored; the database generates the key.
        assertNotEquals(99, id);
        service.updateInvitation(new GroupInvitation(id, 10, 1, "ACCEPTED"));

        assertEquals("ACCEPTED", service.getInvitation(id).getStatus());
        assertEquals(id, service.getInvitation(10, 1).getId());
        // Only one row exists, so the id after it has no invitation.
        assertNull(service.getInvitation(id + 1));
        assertNull(service.getInvitation(10, 2));
    }

    @Test
    void searchesOnePageAtATime() throws Exception {
        String[] statuses = {"PENDING", "ACCEPTED", "PENDING", "PENDING"};
        for (int user = 1; user <= statuses.length; user++) {
            service.addInvitation(new GroupInvitation(0, 10, user, statuses[user - 1]));
        }
        service.addInvitation(new GroupInvitation(0, 20, 9, "PENDING"));

        // Group 10 has PENDING rows for users 1, 3 and 4, so the total is 3. With page 1 of size 2
        // the offset is 1 * 2 = 2, so only the third row, user 4, is fetched.
        PagedResult<GroupInvitation> page = service.search(new InvitationSearchCriteria(null, "PENDING"), 10, 1, 2);
        assertEquals(3, page.getTotal());
        assertEquals(List.of(4L), users(page));

        // A page size of Integer.MAX_VALUE drops the OFFSET clause, so page number 3 has no
        // effect. A group id of 0 matches every group, so all five invitations come back in id
        // order.
        page = service.search(new InvitationSearchCriteria(null, null), 0, 3, Integer.MAX_VALUE);
        assertEquals(List.of(1L, 2L, 3L, 4L, 9L), users(page));
        assertEquals(List.of(9L), users(service.search(new InvitationSearchCriteria(9L, "PENDING"), -1, 0, 10)));
    }

    /**
     * The user ids of a page's invitations.
     */
    private static List<Long> users(PagedResult<GroupInvitation> page) {
        return page.getItems().stream().map(GroupInvitation::getUserId).collect(Collectors.toList());
    }

    @Test
    void sendsAnInvitationByMail() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            // This service is built on GreenMail's port, not on the closed port the field service
            // uses.
            service(smtp.getSmtp().getPort()).sendInvitation(new GroupInvitation(1, 10, 1, "PENDING"), "bob@example.com", "Join us",
                "Bob, join group 10.");
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("bob@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("Join us", mail.getSubject());
            // trim drops any line break the transfer adds around the body.
            assertEquals("Bob, join group 10.", GreenMailUtil.getBody(mail).trim());
        } finally {
            smtp.stop();
        }
    }

    @Test
    void rejectsTheArgumentsTheJavadocNames() {
        GroupInvitation invitation = new GroupInvitation(1, 10, 1, "PENDING");
        InvitationSearchCriteria any = new InvitationSearchCriteria(null, null);
        // Each call breaks one precondition: a null argument, a zero id, a negative page, a zero
        // page size, or an empty, null or blank text. Each check runs before any database or mail
        // work, so the closed mail port is never reached.
        List<Executable> calls = List.of(() -> service.addInvitation(null),
            () -> service.updateInvitation(null), () -> service.getInvitation(0, 1), () -> service.getInvitation(1, 0),
            () -> service.search(null, 0, 0, 1), () -> service.search(any, 0, -1, 1), () -> service.search(any, 0, 0, 0),
            () -> service.sendInvitation(null, "bob@example.com", "s", "m"),
            () -> service.sendInvitation(invitation, "", "s", "m"),
            () -> service.sendInvitation(invitation, "bob@example.com", null, "m"),
            () -> service.sendInvitation(invitation, "bob@example.com", "s", " "));
        for (Executable call : calls) {
            assertThrows(IllegalArgumentException.class, call);
        }
    }

    @Test
    void failuresAreSecurityGroupExceptions() {
        // The fresh database has no rows, so the update changes 0 rows.
        assertThrows(EntityNotFoundException.class,
            () -> service.updateInvitation(new GroupInvitation(1, 10, 1, "ACCEPTED")));
        // No SMTP server listens on the service's port.
        assertThrows(SecurityGroupException.class,
            () -> service.sendInvitation(new GroupInvitation(1, 10, 1, "PENDING"), "bob@example.com", "s", "m"));
        JdbcDataSource noTable = new JdbcDataSource();
        // An unnamed H2 in-memory database is empty, so the query finds no group_invitation table
        // and its SQLException is wrapped. The mail session can be null because getInvitation
        // never sends mail.
        noTable.setURL("jdbc:h2:mem:");
        assertThrows(SecurityGroupException.class,
            () -> new JdbcGroupInvitationService(noTable, null).getInvitation(1));
    }
}

package example;

import com.galvonor.security.groups.model.GroupInvitation;
import com.galvonor.security.groups.services.GroupInvitationService;
import com.galvonor.security.groups.services.UserService;
import com.galvonor.security.groups.services.dto.InvitationSearchCriteria;
import com.galvonor.security.groups.services.dto.PagedResult;
import com.galvonor.security.groups.services.impl.JdbcGroupInvitationService;
import com.galvonor.security.groups.services.impl.JdbcUserService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.mail.Session;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Shows the groups services on an in-memory H2 database made from the shipped schemas. The invitation is
 * mailed through the SMTP server that the system properties mail.smtp.host and mail.smtp.port name.
 */
public final class GroupsExample {

    /**
     * No instances.
     */
    private GroupsExample() {
    }

    /**
     * Calls each service and prints what it returns.
     *
     * @param args not used
     * @throws Exception if a call fails
     */
    public static void main(String[] args) throws Exception {
        DataSource dataSource = createDatabase("example");
        UserService users = new JdbcUserService(dataSource);
        System.out.println("get(1): " + users.get(1));
        System.out.println("search(\"AL\"): " + users.search("AL"));
        System.out.println("search(\"AL\", \"lastName\"): " + users.search("AL", "lastName"));
        System.out.println("getUsersByHandles(bob, nobody): " + users.getUsersByHandles(new String[] {"bob", "nobody"}));

        GroupInvitationService invitations = new JdbcGroupInvitationService(dataSource,
            Session.getInstance(System.getProperties()));
        long id = invitations.addInvitation(new GroupInvitation(0, 10, 3, "PENDING"));
        System.out.println("addInvitation: " + id);
        invitations.updateInvitation(new GroupInvitation(id, 10, 3, "SENT"));
        System.out.println("updateInvitation, then getInvitation(" + id + "): " + invitations.getInvitation(id));
        System.out.println("getInvitation(10, 3): " + invitations.getInvitation(10, 3));
        PagedResult<GroupInvitation> page = invitations.search(new InvitationSearchCriteria(null, "SENT"), 10, 0, 10);
        System.out.println("search(status SENT, group 10): " + page.getItems() + ", total " + page.getTotal());
        invitations.sendInvitation(invitations.getInvitation(id), "bob@example.com", "Join group 10",
            "Bob, you are invited to group 10.");
        System.out.println("sendInvitation: mailed to bob@example.com");
    }

    /**
     * Creates an in-memory H2 database from the shipped schemas, holding three users.
     *
     * @param name the database's name
     * @return the database
     * @throws SQLException if it can't be made
     */
    public static DataSource createDatabase(String name) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        Object[][] rows = {{1, "alice", "Alice", "Young", "alice@example.com"},
            {2, "malcolm", "Malcolm", "Adams", "malcolm@example.com"}, {3, "bob", "Bob", "Stone", "bob@example.com"}};
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:group_invitation.sql'");
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:security_user.sql'");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO security_user VALUES (?, ?, ?, ?, ?)");
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
        return dataSource;
    }
}

/*
 * Keeps one JDBC connection to a SQL database and stores one row of VPN-check details per player
 * name in a single table. The constructor connects and creates the table. Each later operation
 * calls connect first, so a closed connection is reopened before its query runs. addPlayer inserts
 * only names not yet stored, updateField changes one column of a row, and getPlayerData reads a
 * row back as a column-to-value map. SQL errors are printed and swallowed, so callers see no row
 * written or an empty map.
 */
package com.jalrelin.novpn.fr.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DatabaseManager {

    private Connection connection;
    private final String protocol, host, databaseName, user, password, tableName, useSsl;
    /**
     * All six columns are NOT NULL text with no key constraint, so only the lookup in addPlayer
     * keeps one row per pseudo. The ban column holds at most five characters, enough for "false".
     */
    public static final String tableColumns = "`pseudo` VARCHAR(20) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL ," + " `ip` VARCHAR(17) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL "
            + ",`vpn` VARCHAR(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL ," + " `country` VARCHAR(30) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL ," + " `mcleaks` VARCHAR(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL ," +
            " `ban` VARCHAR(5) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci NOT NULL ";

    public DatabaseManager(String proto, String tableName, String host, String databaseName, String user, String pass, String ssl) {
        this.protocol = proto;
        this.host = host;
        this.databaseName = databaseName;
        this.tableName = tableName;
        this.useSsl = ssl;
        this.user = user;
        this.password = pass;
        // Both steps run inside the constructor, so creating an instance waits on the database.
        connect();
        createTable(tableName, tableColumns);
    }

    public void connect() {
        if (!isConnected()) {
            try {
                if (connection == null || connection.isClosed()) {
                    connection = DriverManager.getConnection(this.protocol + this.host + "/" + this.databaseName + "?autoReconnect=true&useSSL=" + this.useSsl, this.user, this.password);
                }
            } catch (SQLException e) {
                System.out.println("[NoVPN] Error in SQL connection [" + this.protocol + this.host + "/" + this.databaseName + user + connection + "]");
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                connection.close();
            } catch (SQLException e) {
                System.out.println("[NoVPN] Error on disconnect SQL!");
                e.printStackTrace();
            }
        }
    }

    private boolean isConnected() {
        try {
            // isValid waits up to five seconds for the server to answer, so each connect call can
            // stall that long on a dead link.
            return connection != null && !connection.isClosed() && connection.isValid(5);
        } catch (SQLException e) {
            System.out.println("[NoVPN] Error on check if connection is on SQL!");
            e.printStackTrace();
            return false;
        }

    }

    public Connection getConnection() {
        return connection;
    }

    public boolean tableExists(String tableName) {
        connect();
        boolean exists = false;
        try (ResultSet rs = getConnection().getMetaData().getTables(null, null, tableName, null)) {
            while (rs.next()) {
                String tName = rs.getString("TABLE_NAME");
                // getTables treats its name argument as a pattern in which underscore and percent
                // are wildcards, so only an exact name match counts. Any error leaves the result
                // false.
                if (tName != null && tName.equals(tableName))
                    exists = true;
            }
        } catch (Exception e) {
            System.out.println("[NoVPN] Error when checking if table exist!");
            e.printStackTrace();
        }
        return exists;
    }

    public void createTable(String tableName, String tableColumns) {
        if (!tableExists(tableName)) {
            try (Statement statement = getConnection().createStatement()) {
                // The table name goes straight into the statement text, and the table is created
                // with the MyISAM engine and the utf8mb4 character set.
                statement.executeUpdate("CREATE TABLE " + tableName + " (" + tableColumns +
                        ") ENGINE = MyISAM CHARSET=utf8mb4 COLLATE utf8mb4_general_ci;");
                System.out.println("[NoVPN] Table " + tableName + " Created");
            } catch (SQLException e) {
                System.out.println("[NoVPN] Error on create table SQL [" + getConnection() + "]!");
                e.printStackTrace();
            }
        }
    }

    public void addPlayer(String pseudo, String ip, String vpn, String country, String mcleaks, String ban) {
        createTable(tableName, tableColumns);
        try {
            connect();
            PreparedStatement ps = getConnection().prepareStatement("SELECT pseudo FROM " + tableName + " WHERE pseudo = ?");
            ps.setString(1, pseudo);
            final ResultSet rs = ps.executeQuery();
            // An existing name is left unchanged and the other five values passed in are dropped;
            // only updateField changes a stored row.
            if (rs.next()) {
                // Player already exist
                ps.close();
            } else {
                ps.close();
                ps = getConnection().prepareStatement("INSERT INTO " + tableName + " (pseudo,ip,vpn,country,mcleaks, ban) VALUES (?,?,?,?,?,?)");
                ps.setString(1, pseudo);
                ps.setString(2, ip);
                ps.setString(3, vpn);
                ps.setString(4, country);
                ps.setString(5, mcleaks);
                ps.setString(6, ban);
                ps.executeUpdate();
                ps.close();
            }
        } catch (SQLException e) {
            System.out.println("[NoVPN] Error on add player into database SQL!");
            e.printStackTrace();
        }
    }

    public void updateField(String pseudo, Object data, String column) {
        try {
            connect();
            // Only the value and the name are bound as parameters; the column name is placed into
            // the statement text. Data passes through String.valueOf, so true is stored as "true"
            // and null as "null". If no row has that pseudo, zero rows are updated.
            PreparedStatement ps = getConnection().prepareStatement("UPDATE " + tableName + " SET " + column + " = ? WHERE pseudo = ?");
            ps.setString(1, String.valueOf(data));
            ps.setString(2, pseudo);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Object> getPlayerData(String pseudo) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            connect();
            PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM " + tableName + " WHERE pseudo = ?");
            ps.setString(1, pseudo);
            ResultSet rs = ps.executeQuery();

            ResultSetMetaData metaData = rs.getMetaData();
            int columns = metaData.getColumnCount();

            // Only the first matching row is read, keyed by the column names the driver reports;
            // with no match the map stays empty. Closing the statement also closes its result set.
            if (rs.next())
                for (int i = 1; i <= columns; i++)
                    result.put(metaData.getColumnName(i), rs.getObject(i));

            ps.close();
        } catch (SQLException e) {
            System.out.println("[NoVPN] Error on get player data SQL!");
            e.printStackTrace();
        }

        return result;
    }
}

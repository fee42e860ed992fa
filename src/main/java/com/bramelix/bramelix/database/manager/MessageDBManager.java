/*
 * Stores chat messages as MessageTable rows and reads them back. Each message's user and
 * conversation rows are resolved through this class's own UserDBManager and through a
 * ConversationDBManager that the caller passes in. An upsert finds the existing row by server
 * message id, copies the message into it and saves it; the list form runs these upserts in one
 * ORMLite batch under the shared lock. Reads filter on the conversation row, sort by message id in
 * descending order and convert the rows back to Message objects.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.database.table.ConversationTable;
import com.bramelix.bramelix.database.table.MessageTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageDBManager extends DBManager {

    /**
     * Used only to look up the user row for each stored message.
     */
    private UserDBManager mUserDBManager;

    public MessageDBManager(Context context) {
        super(context);
        mUserDBManager = new UserDBManager(context);
    }

    /**
     * Returns the newest message of the conversation, meaning the one with the highest server
     * message id, or null if there are none.
     */
    public Message getLastMessageForConversation(int conversationId, ConversationDBManager conversationDBManager) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        Dao<MessageTable, Integer> messageDao = helper.getMessageDao();

        QueryBuilder<MessageTable, Integer> messageQb = messageDao.queryBuilder();
        Where<MessageTable, Integer> where = messageQb.where();
        where.eq("conversation_id", conversationDBManager
                .getConversationTable(conversationId, helper));

        messageQb.orderBy("message_id", false).limit(1L);
        List<MessageTable> result = messageQb.query();
        return result == null || result.isEmpty() ? null : result.get(0).createMessage();
    }

    public void removeOldMessages() throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        Dao<MessageTable, Integer> messageDao = helper.getMessageDao();
        // The cutoff is one calendar month before now, in whole epoch seconds, so it can be
        // compared with strftime('%s'). For example, with a 30-day month and now at
        // 1,700,000,000,000 ms, monthAgo becomes 1,697,408,000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        long monthAgo = calendar.getTimeInMillis() / 1000;
        // If SQLite's strftime cannot parse a created_at value it returns NULL, the comparison is
        // not true, and that row is kept.
        messageDao.executeRawNoArgs("DELETE FROM messagetable WHERE CAST (strftime('%s',created_at"
                + ") AS INT) < " + monthAgo);
        // With the base class this call has no effect, because the helper stays open.
        releaseDatabaseHelper();
    }

    /**
     * All messages are upserted in one ORMLite batch. An exception inside the batch is printed and
     * rethrown as an SQLException.
     */
    public void createOrUpdate(final List<Message> messages, final ConversationDBManager conversationDBManager) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        Dao<MessageTable, Integer> messageDao = helper.getMessageDao();
        // The batch takes the shared lock first, as every other transaction does, so no thread waits
        // for the lock while it holds the database.
        synchronized (mLock) {
            try {
                messageDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Message message : messages) {
                            // Each call does its own user and conversation lookups, all inside the
                            // batch begun above.
                            createOrUpdate(message, conversationDBManager);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
            }
        }
    }

    public void createOrUpdate(Message message, ConversationDBManager conversationDBManager) throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        // The row is looked up by server id rather than primary key, so saving a stored message
        // again updates its row instead of adding a second one.
        MessageTable messageTable = getMessageTable(message.getId(), helper);
        if (messageTable == null) {
            messageTable = new MessageTable();
        }
        messageTable.update(message);
        // The user row is only looked up here; unlike the post and notification upserts, this
        // method never writes the user itself.
        UserTable userTable = mUserDBManager.getUserTable(message.getUserId(), helper);
        messageTable.setUser(userTable);
        ConversationTable conversationTable = conversationDBManager.getConversationTable(message.getConversationId(), helper);
        messageTable.setConversation(conversationTable);
        Dao<MessageTable, Integer> messageDao = helper.getMessageDao();
        messageDao.createOrUpdate(messageTable);
    }

    public List<Message> getMessagesForConversation(int conversationId, long page, ConversationDBManager conversationDBManager) throws SQLException {
        // Pages start at 1. With LIMIT 25, page 1 gives offset 0 and page 3 gives offset 50, so
        // page 3 returns rows 51 to 75 in newest-first order.
        long offset = (page - 1) * LIMIT;
        final Dao<MessageTable, Integer> messageDao = getDatabaseHelper().getMessageDao();
        final QueryBuilder<MessageTable, Integer> messageQb = messageDao.queryBuilder();
        final Where<MessageTable, Integer> messageWhere = messageQb.where();
        // Both getDatabaseHelper calls return the same cached helper.
        messageWhere.eq("conversation_id", conversationDBManager.getConversationTable(conversationId, getDatabaseHelper()));
        // Newest first by server message id, like getLastMessageForConversation.
        messageQb.orderBy("message_id", false);
        messageQb.offset(offset).limit(DBManager.LIMIT);
        List<MessageTable> queryResult = messageQb.query();
        return convertFrom(queryResult);
    }

    /**
     * A null query result becomes an empty list, so callers never get null back.
     */
    private List<Message> convertFrom(List<MessageTable> queryResult) {
        LinkedList<Message> result = new LinkedList<Message>();
        if (queryResult != null) {
            for (MessageTable messageTable : queryResult) {
                Message message = messageTable.createMessage();
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Package-private lookup that returns the first row with this server message id, or null when
     * there is none.
     */
    MessageTable getMessageTable(int messageId, DatabaseHelper helper) throws SQLException {
        Dao<MessageTable, Integer> messageDao = helper.getMessageDao();
        PreparedQuery<MessageTable> getMessagePreparedQuery = messageDao.queryBuilder().
                where().eq("message_id", messageId)
                .prepare();

        List<MessageTable> messageList = messageDao.query(getMessagePreparedQuery);
        return messageList == null || messageList.size() == 0 ? null : messageList.get(0);
    }

    public void removeMessagesByConversationId(int conversationId, ConversationDBManager conversationDBManager) throws SQLException {
        final DatabaseHelper helper = getDatabaseHelper();
        final Dao<MessageTable, Integer> messageDao = helper.getMessageDao();
        DeleteBuilder<MessageTable, Integer> deleteBuilder = messageDao.deleteBuilder();
        Where<MessageTable, Integer> where = deleteBuilder.where();
        where.eq("conversation_id", conversationDBManager.getConversationTable(conversationId, helper));
        // Removes every message row linked to that conversation row, in a single DELETE statement.
        deleteBuilder.delete();
        releaseDatabaseHelper();
    }
}

/*
 * Keeps the local ORMLite copy of chat conversations and turns rows back into Conversation models
 * with their latest message attached. Saving a conversation upserts its interlocutor through
 * UserDBManager, then the conversation row, then its last message through MessageDBManager, which
 * is handed this manager. Rows are keyed by the server conversation_id, and updated_at drives both
 * newest-first paging and the one-month cleanup. Only the batch write takes mLock; the other
 * methods use the helper directly, and some call releaseDatabaseHelper when done.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.database.table.ConversationTable;
import com.bramelix.bramelix.database.table.MessageTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConversationDBManager extends DBManager {

    private UserDBManager mUserDBManager;
    private MessageDBManager mMessageDBManager;

    public ConversationDBManager(Context context) {
        super(context);
        mUserDBManager = new UserDBManager(context);
        mMessageDBManager = new MessageDBManager(context);
    }

    public void createOrUpdate(final List<Conversation> conversations) throws SQLException {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        Dao<ConversationTable, Integer> dao = databaseHelper.getConversationDao();
        // The batch takes the shared lock first, as every other transaction does.
        synchronized (mLock) {
            try {
                // callBatchTasks runs all the upserts as one batch. An exception from any of them
                // is rethrown as an SQLException.
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Conversation conversation : conversations) {
                            createOrUpdate(conversation);
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e);
            }
        }
    }

    public void createOrUpdate(Conversation conversation) throws SQLException {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        // Finds any existing row by server id, so the upsert below updates it instead of adding a
        // second row for the same conversation.
        ConversationTable conversationTable = getConversationTable(conversation.getId(), databaseHelper);
        if(conversationTable == null){
            conversationTable = new ConversationTable();
        }
        if (conversation.getInterlocutor() != null) {
            // The interlocutor is stored before it is looked up, so the link works for a user not
            // seen before. A conversation without one keeps whatever link its row already had.
            mUserDBManager.createOrUpdate(conversation.getInterlocutor());
            conversationTable.setInterlocutor(mUserDBManager.getUserTable(conversation.getInterlocutor().getId(), databaseHelper));
        }
        conversationTable.update(conversation);
        Dao<ConversationTable, Integer> conversationDao = databaseHelper.getConversationDao();
        conversationDao.createOrUpdate(conversationTable);

        // A new conversation has no message yet.
        Message lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            // The message is saved only after the conversation row exists, and this manager is
            // passed along with it.
            mMessageDBManager.createOrUpdate(lastMessage, this);
        }

        releaseDatabaseHelper();
    }

    public void updateConversation(Message message) throws SQLException {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        Dao<ConversationTable, Integer> conversationDao = databaseHelper.getConversationDao();
        UpdateBuilder<ConversationTable, Integer> conversationTableUpdateBuilder = conversationDao.updateBuilder();
        // Moves the matching conversation's updated_at to the message's creation time, the value
        // getConversations sorts by; if no row has that conversation_id, nothing changes.
        conversationTableUpdateBuilder.where().eq("conversation_id", message.getConversationId());
        conversationTableUpdateBuilder.updateColumnValue("updated_at", message.getCreatedAt());
        conversationTableUpdateBuilder.update();
    }

    public Conversation getConversationById(int conversationId) throws SQLException {
        ConversationTable conversationTable = getConversationTable(conversationId, getDatabaseHelper());
        return conversationTable != null ? conversationTable.createConversation() : null;
    }

    public Conversation getConversationByUserId(int userId) throws SQLException {
        UserTable userTable = mUserDBManager.getUserTable(userId, getDatabaseHelper());
        if (userTable != null) {
            Dao<ConversationTable, Integer> conversationDao = getDatabaseHelper().getConversationDao();
            QueryBuilder<ConversationTable, Integer> conversationTableQueryBuilder = conversationDao.queryBuilder();
            conversationTableQueryBuilder.where().eq("interlocutor", userTable);
            List<ConversationTable> conversationTableList = conversationTableQueryBuilder.query();
            // Takes the first conversation with this interlocutor from a query that sets no order;
            // returns null when the user is unknown or has no conversation.
            return (conversationTableList != null && conversationTableList.size() != 0) ? conversationTableList.get(0).createConversation() : null;
        }
        return null;
    }

    ConversationTable getConversationTable(int id, DatabaseHelper databaseHelper) throws SQLException {
        Dao<ConversationTable, Integer> conversationDao = databaseHelper.getConversationDao();
        PreparedQuery<ConversationTable> conversationQuery = conversationDao.queryBuilder()
                .where()
                .eq("conversation_id", id)
                .prepare();
        List<ConversationTable> tables = conversationDao.query(conversationQuery);
        // Returns the first match, or null when none is stored.
        return (tables == null || tables.size() == 0) ? null : tables.get(0);
    }

    public List<Conversation> getConversations(int page) throws SQLException {
        // Pages are 1-based with 25 rows each: page 1 gives offset 0, and page 3 gives offset 50,
        // rows 51 to 75. The L suffix makes the product a long.
        long offset = (page - 1) * 25L;
        QueryBuilder<ConversationTable, Integer> conversationQueryBuilder = getDatabaseHelper().getConversationDao().queryBuilder();
        QueryBuilder<MessageTable, Integer> messageQueryBuilder = getDatabaseHelper().getMessageDao().queryBuilder();
        // ORMLite's join is an inner join on the foreign link between the tables, so only
        // conversations with at least one stored message are listed. distinct removes the repeats
        // that several messages would produce.
        conversationQueryBuilder.join(messageQueryBuilder);
        conversationQueryBuilder.distinct();
        // Newest updated_at first, so conversations with recent messages come first.
        conversationQueryBuilder.orderBy("updated_at", false).offset(offset).limit(25L);
        List<ConversationTable> conversationTables = conversationQueryBuilder.query();
        return convertFrom(conversationTables);
    }

    public void removeOldConversations() throws SQLException {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        Dao<ConversationTable, Integer> conversationDao = databaseHelper.getConversationDao();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        // The cutoff is one calendar month back, in Unix seconds. Calendar clamps the day, so
        // going back from the 31st lands on the last day of a shorter month.
        long timeAgo = calendar.getTimeInMillis() / 1000;
        // strftime('%s') turns the stored updated_at into Unix seconds for the comparison. A value
        // SQLite cannot parse gives NULL, and such rows are kept because a comparison with NULL is
        // never true.
        conversationDao.executeRawNoArgs("DELETE FROM conversationtable WHERE CAST (strftime('%s',updated_at) AS INT) < " + timeAgo);
        releaseDatabaseHelper();
    }

    public void removeConversationById(int conversationId) throws SQLException {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        Dao<ConversationTable, Integer> conversationDao = databaseHelper.getConversationDao();
        DeleteBuilder<ConversationTable, Integer> deleteBuilder = conversationDao.deleteBuilder();
        deleteBuilder.where().eq("conversation_id", Integer.valueOf(conversationId));
        deleteBuilder.delete();
        releaseDatabaseHelper();
    }

    private List<Conversation> convertFrom(List<ConversationTable> conversationTables) throws SQLException {
        List<Conversation> conversations = new LinkedList<>();
        if (conversationTables != null) {
            for (ConversationTable conversationTable : conversationTables) {
                Conversation conversation = conversationTable.createConversation();
                // Each conversation costs one extra query to fetch its latest message, which is
                // set on the model before it is added.
                Message lastMessage = mMessageDBManager.getLastMessageForConversation(conversation.getId(), this);
                conversation.setLastMessage(lastMessage);
                conversations.add(conversation);
            }
        }
        return conversations;
    }

}

/*
 * Stores incoming mail as interactions against sales leads in a database. The constructor parses a
 * user:password@host:port string and prepares every statement once on one connection from the
 * provider, then turns auto-commit off. A caller can use alreadyExists to skip a message already
 * stored for the same date and sender, and findLead to turn the mail's addresses into lead
 * entries. It then passes those entries to insertInteraction, which writes attachments,
 * interactions and their links and commits them together. The prepared statements are reused by
 * every call, so one instance is shared mutable state.
 */
package landara.mail;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import landara.ConnectionProvider;

public class LeadsMailReceiver {
    final String PRIMARY_OWNER="PRIMARYOWNER";
    final String EMAIL="EMAIL";
    final String CONTACTS_EMAIL="CONTACTSEMAIL";
    final String LEAD_ID="ID";
    final String FINAL_RESULT="Successful";
    final String SALES_STAGE="SALESSTAGE";
    final String STATUS = "STATUS";
    final String SEMICOLON = ";";
    final String BLANK_STRING="";
    final String MAIL_SENT="Mail Sent : ";
    final String MAIL_RECEIVED="Mail Received : ";
    private ConnectionProvider cp;
    private PreparedStatement checkStatement,leadStatement,insertStatement,attachInsertStatement
            ,attachMappingInsertStatement;
    private String host,user,password;
    private int port;
    public LeadsMailReceiver(String url ,ConnectionProvider cp) throws SQLException{
        this.cp=cp;
        // For "u:p@h:25" the splits give user u, password p, host h and port 25; any further
        // pieces after the second element of either split are ignored.
        String[]userHost=url.split("@");
        String[]userPassword=userHost[0].split(":");
        this.user=userPassword[0];
        this.password= userPassword[1];
        String[]hostPort=userHost[1].split(":");
        this.host=hostPort[0];
        this.port= Integer.parseInt(hostPort[1]);
        Connection connection=cp.getConnection();
        String query="select id from InteractionDetails where interactionDate=? and senderEmail=?";
        checkStatement=connection.prepareStatement(query);
        query="select ContactsEmail,email,id,PrimaryOwner,status,salesstage from LeadDetails";
        leadStatement=connection.prepareStatement(query);
        query="insert into InteractionDetails (leadid,interactionDate,type,Remarks,Caller,status," +
                "finalresult,subject,senderEmail,salesstage) values(?,?,?,?,?,?,?,?,?,?)";
        insertStatement=connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        query="insert into Attachment(Attachment,AttachmentName,contentType) values(?,?,?)";
        attachInsertStatement=connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        query="insert into InteractionAttachmentMapping(InteractionID,AttachmentID) values(?,?)";
        attachMappingInsertStatement=connection.prepareStatement(query);
        // Auto-commit is turned off so nothing written through these statements is kept until
        // insertInteraction commits.
        connection.setAutoCommit(false);
    }

    /**
     * Returns true when at least one interaction row has exactly this timestamp and sender
     * address.
     */
    public boolean  alreadyExists(String sender, Timestamp messageDate) throws SQLException {
        checkStatement.clearParameters();
        checkStatement.setTimestamp(1,messageDate);
        checkStatement.setString(2, sender);
        ResultSet rs=checkStatement.executeQuery();
        return rs.next();
    }


    public ArrayList findLead(String toAddress,String fromAddress) throws SQLException{
        ArrayList leadList=new ArrayList();
        toAddress=toAddress.toLowerCase();
        fromAddress=fromAddress.toLowerCase();
        StringTokenizer contactToken=null;
        String contact=null;
        StringBuffer emails=new StringBuffer();
        ResultSet rs=leadStatement.executeQuery();
        while(rs.next()) {
            // The buffer is reused across rows, so it is emptied before each lead is built.
            emails.delete(0,emails.length());
            emails.append(rs.getString(EMAIL)).append(SEMICOLON).append(rs.getString(CONTACTS_EMAIL));
            if (emails.toString().trim().length() == 0) {
                continue;
            }
            contactToken=new StringTokenizer(emails.toString().toLowerCase(),SEMICOLON);
            while(contactToken.hasMoreElements()){
                contact=contactToken.nextToken().trim();
                // Whitespace-only entries, for example between two adjacent semicolons, are
                // skipped so an empty string cannot match every address.
                if(contact.length()==0)
                    continue;
                if(toAddress.indexOf(contact)!=-1){
                    leadList.add(new DInteractionDetails (rs.getInt(LEAD_ID),rs.getInt(PRIMARY_OWNER),rs.getString(STATUS),FINAL_RESULT,rs.getString(SALES_STAGE)));
                    break;
                }else
                if(fromAddress.indexOf(contact)!=-1){
                    leadList.add(new DInteractionDetails (rs.getInt(LEAD_ID),rs.getInt(PRIMARY_OWNER),rs.getString(STATUS),BLANK_STRING,rs.getString(SALES_STAGE)));
                    break;
                }
            }
        }
        return leadList;
    }

    public String getHostName() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return user;
    }

    /**
     * Inserts each attachment once and keeps its generated key. It then adds one interaction row
     * per lead entry and links every stored attachment to each of those rows. All of this happens
     * in one transaction, and it returns true after the commit.
     */
    public boolean insertInteraction(DMail mail,ArrayList leadList) throws SQLException,IOException{
        InputStream is =null;
        ResultSet attachmentKeyRS=null,getKeysRs=null;
        try{
            //inserting attachments
            ArrayList attachmentKeys=new ArrayList();
            DAttachment dAttachment=null;
            ArrayList attachmentTable=mail.getAttachmentTable();
            for(int i=0;i<attachmentTable.size();i++){
                dAttachment=(DAttachment)attachmentTable.get(i);
                is=dAttachment.getStream();
                attachInsertStatement.clearParameters();
                // The declared length is whatever available() reports for the stream at this
                // point.
                attachInsertStatement.setBinaryStream(1,is,is.available());
                attachInsertStatement.setString(2,dAttachment.getName());
                attachInsertStatement.setString(3,dAttachment.getContentType());
                attachInsertStatement.executeUpdate();
                attachmentKeyRS=attachInsertStatement.getGeneratedKeys();
                if(attachmentKeyRS.next()){
                    // Keys are kept as objects and turned back into ints through their string form
                    // when the links are written.
                    attachmentKeys.add(attachmentKeyRS.getObject(1));
                }
                is.close();
            }

            // A null subject becomes empty, giving a stored subject such as "Mail Sent : ".
            String subject=mail.getSubject()==null?BLANK_STRING:mail.getSubject();
            int interactionId=0;
            DInteractionDetails dInteraction=null;
            for(int i=0;i<leadList.size();i++){
                dInteraction=(DInteractionDetails)leadList.get(i);
                insertStatement.clearParameters();
                insertStatement.setInt(1,dInteraction.getLeadId());
                insertStatement.setTimestamp(2,mail.getDate());
                insertStatement.setString(3,EMAIL);
                insertStatement.setString(4,mail.getMessageBody());
                insertStatement.setInt(5,dInteraction.getCaller());
                insertStatement.setString(6,dInteraction.getStatus());
                insertStatement.setString(7,dInteraction.getFinalResult());
                // A blank final result, from a sender-address match, is recorded as "Mail Sent :
                // "; any other result is recorded as "Mail Received : ".
                insertStatement.setString(8,dInteraction.getFinalResult().equals(BLANK_STRING)?
                        MAIL_SENT+subject:MAIL_RECEIVED+subject);
                insertStatement.setString(9,mail.getFromAddress());
                insertStatement.setString(10,dInteraction.getSalesStage());
                insertStatement.execute();
                if(attachmentKeys.size()>0){
                    // Generated keys are read only when there are attachments to link. If no key
                    // comes back, interactionId keeps its previous value.
                    getKeysRs=insertStatement.getGeneratedKeys();
                    if(getKeysRs.next()){
                        interactionId=getKeysRs.getInt(1);
                    }
                    for(int j=0;j<attachmentKeys.size();j++){
                        attachMappingInsertStatement.clearParameters();
                        attachMappingInsertStatement.setInt(1,interactionId);
                        attachMappingInsertStatement.setInt(2, Integer.parseInt(attachmentKeys.get(j).toString()));
                        // Each interaction's links are batched and sent in one executeBatch call.
                        attachMappingInsertStatement.addBatch();
                    }
                    attachMappingInsertStatement.executeBatch();
                }
            }
            // A single commit covers the attachments, interactions and mapping rows written above.
            cp.getConnection().commit();
            return true;
        }catch(SQLException e){
            // On a database error, the rollback undoes everything inserted in this call before the
            // exception is rethrown.
            cp.getConnection().rollback();
            throw e;
        }
    }
}

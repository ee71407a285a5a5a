package landara.mail;

/**
 * Value holder for one interaction tied to a lead. Nothing is validated: with the no-argument
 * constructor the ints stay 0 and the strings stay null.
 */
public class DInteractionDetails
{

 
  private int caller;
  /**
   * Used to store the final result of interaction.
   */

  private String finalResult;
  /**
   * Used to store the convert lead attached to this task.
   */

  private int leadId;

  /**
   * Used to store the sales stage of the interaction.
   */

  private String salesStage;
  /**
   * Used to store the status of the interaction/Task.
   */

  private String status;

  public DInteractionDetails() {
  }

  /**
   * Argument order differs from field order: leadId first, then caller, status, finalResult and
   * salesStage.
   */
  public DInteractionDetails(int leadId, int caller,String status,String finalResult,String salesStage) {
        this.leadId = leadId;
        this.caller = caller;
        this.status = status;
        this.finalResult = finalResult;
        this.salesStage = salesStage;

  }

   /**
    * Zero unless set through the constructor or setCaller.
    */
   public int getCaller() {
    return this.caller;
  }

   /**
   * Handles get operation on variable finalResult
   * @return String
   */
  public String getFinalResult() {
    return this.finalResult;
  }
/**
   * Handles get operation on variable leadId
   * @return int
   */
  public int getLeadId() {
    // Zero when never set, since no check on the lead id is made here.
    return this.leadId;
  }

  /**
   * Handles get operation on variable salesStage
   * @return String
   */
  public String getSalesStage() {
    return this.salesStage;
  }

 /**
   * Handles get operation on variable status
   * @return String
   */
  public String getStatus() {
    return this.status;
  }

  public void setCaller(int caller) {
    this.caller = caller;
  }

  /**
   * Handles set operation on variable finalResult
   * @return void
   */
  public void setFinalResult(String finalResult) {
    this.finalResult = finalResult;
  }
/**
   * Handles set operation on variable leadId
   * @return void
   */
  public void setLeadId(int leadId) {
    this.leadId = leadId;
  }

/**
   * Handles set operation on variable salesStage
   * @return void
   */
  public void setSalesStage(String salesStage) {
    this.salesStage = salesStage;
  }
/**
   * Handles set operation on variable status
   * @return void
   */
  public void setStatus(String status) {
    this.status = status;
  }

}

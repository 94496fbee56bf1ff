/*
 * Holds one row of the Alarms table in memory, with fields in the column order ID, time,
 * unique_pendingIntent, task_text, full_task_text, frequency. Database_Alarms_Queries fills an
 * empty instance through the setters for each cursor row. addAlarm reads the getters and leaves ID
 * for SQLite to assign. Boxed fields stay null until they are set.
 */
package elviria.cambio.com.productive;

class Database_Alarms {
    private Integer ID;
    /**
     * Stored in a LONG column and used as the sort key of getAlarms.
     */
    private long time;
    private String unique;
    private String task_text;
    private String full_task_text;
    private Integer frequency;

    Database_Alarms(){

    }

    Database_Alarms(Integer ID, long time, String unique, String task_text, String full_task_text, Integer frequency
    ){
        this.ID = ID;
        this.time = time;
        this.unique = unique;
        this.task_text = task_text;
        this.full_task_text = full_task_text;
        this.frequency = frequency;
    }

    void setID (Integer ID){
        this.ID = ID;
    }
    void setTime (long time){
        this.time = time;
    }
    void setUnique (String unique){
        this.unique = unique;
    }
    void setTaskText (String task){
        this.task_text = task;
    }
    void setFullTaskText (String full_task_text){
        this.full_task_text = full_task_text;
    }
    void setFrequency (Integer frequency){
        this.frequency = frequency;
    }

    long getTime(){
        return this.time;
    }
    String getUnique(){
        return this.unique;
    }
    Integer getID(){
        return this.ID;
    }
    String getTaskText(){
        return this.task_text;
    }
    String getFullTaskText(){
        return this.full_task_text;
    }

    Integer getFrequency(){
        return this.frequency;
    }

}

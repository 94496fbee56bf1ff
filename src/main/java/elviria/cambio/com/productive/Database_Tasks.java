/*
 * Holds one row of the Recurring table in memory, with fields in the column order ID, task,
 * completion, begin, recurring, frequency. Database_Queries builds each instance through the
 * setters from cursor positions 0 to 5, so the Integer fields of objects it reads are never null.
 * An object made with the empty constructor keeps null fields until they are set.
 */
package elviria.cambio.com.productive;

class Database_Tasks {
    private Integer ID;
    private String task;
    private Integer completion;
    private String begin;
    private Integer recurring;
    private Integer frequency;

    Database_Tasks(){

    }

    Database_Tasks(Integer ID, String task, Integer completion, String begin, Integer recurring, Integer frequency
    ){
        this.ID = ID;
        this.task = task;
        this.completion = completion;
        this.begin=begin;
        this.recurring = recurring;
        this.frequency = frequency;
    }

    void setID (Integer ID){
        this.ID = ID;
    }
    void setTask (String task){
        this.task = task;
    }
    void setCompletion (Integer completion){
        this.completion = completion;
    }
    void setBegin (String begin){
        this.begin = begin;
    }
    void setRecurring (Integer recurring){
        this.recurring = recurring;
    }
    void setFrequency (Integer frequency){
        this.frequency = frequency;
    }

    String getTask(){
        return this.task;
    }
    String getBegin(){
        return this.begin;
    }
    /**
     * Callers that unbox into int, as the alarm receiver does, throw on a null value.
     */
    Integer getCompletion(){
        return this.completion;
    }
    Integer getRecurring(){return this.recurring;}
    Integer getFrequency(){return this.frequency;}
    Integer getID(){
        return this.ID;
    }
}

package com.obvatro.lib.asynch;

import com.obvatro.lib.Model.GenericUser;
import com.obvatro.lib.Model.IMOPrincipal;
import com.obvatro.lib.NetuUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Base for background jobs. process() starts run() on a daemon thread, and run() calls the
 * subclass's asynchronousRun(). Progress is reported through the status message.
 */
public abstract class AsynchProcessBase implements Runnable, Serializable {

	protected Date processStartedDate = null;
	
	private volatile boolean complete = false;
	private volatile boolean running = false;
	private volatile boolean cancelled = false;
	
	protected int rowsToProcess = 0;
	protected int rowsProcessed = 0;
	protected int numErrors = 0;
	private int maxErrorsAllowed = 200;
	
	
	
	private String statusMessage = "Process has not begun";
	private IMOPrincipal user;
	
	
	public AsynchProcessBase() {
		
		System.out.println("New Process Created");
	}
	
	
	public void process() {
		
		// Does nothing while a previous run is still active.
		if (!this.isRunning())	{
			try {
				processStartedDate = new Date();
				// Called on the caller's thread before the worker starts, so the started message
				// already shows the total. An exception here is printed and no thread is started.
				rowsToProcess = this.determineRowsToProcess();
				
				statusMessage = this.getStartedMessage();
				Thread t = new Thread(this);
				// Daemon, so a running job does not keep the JVM alive on shutdown.
				t.setDaemon(true);
				complete = false;
				t.start();
				// Spins until run() has set running, or has already completed, so process()
				// returns only after the worker has begun.
				while (false == this.isRunning() && false == this.isComplete()) {
					// Wait for the thread to start
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public void run()
	{
		System.out.println("Running process");
		try {
			running = true;
			complete = false;
			cancelled = false;
			
			rowsProcessed = 0;
			numErrors = 0;
			// Restarts the clock at thread start, replacing the time set in process().
			processStartedDate = new Date();

			
			// Run the subclass's work
			this.asynchronousRun();
			
			statusMessage = this.isCancelled() ? this.getCancelledMessage() : this.getCompletedMessage();
		} catch (Throwable e) {
			
			e.printStackTrace();
			numErrors++;
			if (numErrors >= maxErrorsAllowed) {
				statusMessage = "Process Stopped: Too many errors occured.";
			}
		
			
		} finally {
			// Set even after a failure, so isComplete() does not mean success.
			complete = true;
			running = false;
		}
	}
	
	
	
	/**
	 * This method is an abstract method that gets called when the asynchronous 
	 * process is ready to run.  
	 * 
	 * The class that implements AsynchProcessBase should have their logic to
	 * control the run methods.  AsynchProcessBase will handle all the threading
	 * but this is where their logic goes.
	 * 
	 */
	abstract public void asynchronousRun() throws Exception;
	
	
	
	/**
	 * Returns true if the process has run and completed
	 * @return
	 */
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * Returns true if the process is running.
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return running;
	}
	
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	
	/**
	 * This is only a flag; nothing here stops the thread, so asynchronousRun() must poll
	 * isCancelled(). run() clears it on start.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * abstract method for determining how many rows this process will need 
	 * to process.
	 * 
	 * @return int
	 */
	abstract public int determineRowsToProcess();
	
	
	/**
	 * Sets the number of rows to be processed.  If your process is looping through a list it would likely be list.size()
	 * @param rowsToProcess
	 */
	public void setRowsToProcess(int rowsToProcess) {
		this.rowsToProcess = rowsToProcess;
		this.statusMessage = this.getStartedMessage();
	}
	
	/**
	 * returns the number of rows to be processed
	 * 
	 * @return
	 */
	public int getRowsToProcess() {
		return this.rowsToProcess;
	}
	
	/**
	 * Sets the rows that have been completed for processing
	 * @param rowsCompleted
	 */
	public void setRowsProcessed(int rowsCompleted) {
		// Replaces the status message with the progress text.
		this.rowsProcessed = rowsCompleted;
		this.statusMessage = this.getProgressMessage();
	}
	
	
	/**
	 * returns the number of rows that have been processed
	 * @return
	 */
	public int getRowsProcessed() {
		return this.rowsProcessed;
	}
		
	public void setNumErrors(int numErrors) {
		this.numErrors = numErrors;
	}
	
	public int getNumErrors() {
		return this.numErrors;
	}
	
	public void setUser(IMOPrincipal user) {
		this.user = user;
	}

	public IMOPrincipal getUser() {
		// Falls back to an "anonymous" user so the message builders never see null.
		if(user == null) {
			this.user = new GenericUser("anonymous");
		}
		return user;
	}
	
	public void setMaxErrorsAllowed(int maxErrorsAllowed) {
		this.maxErrorsAllowed = maxErrorsAllowed;
	}
	
	public int getMaxErrorsAllowed() {
		return this.maxErrorsAllowed;
	}
	
	
	//-------------------------------------------------------------------------------
	//
	//	Methods for getting status messages based on the current process progress
	// 
	//-------------------------------------------------------------------------------
	public String getProgressMessage()  {
		final String MSG_STATUS = "Process Started on: {0} by {1}.  Processed {2} of {3} records.  Errors: {4}";
		// MessageFormat groups numbers by locale, e.g. 1234 rows shows as "1,234" in English
		// locales.
		return MessageFormat.format(MSG_STATUS, 
				NetuUtils.formatDateTime(processStartedDate),
				this.getUser().getUsername(),
				this.rowsProcessed,
				this.rowsToProcess,
				this.numErrors);
	}
	
	
	public String getCompletedMessage() {
		final String MSG_STATUS = "Process Started on {0} by {1} and Completed on {2}.  Processed {3} records.  Errors: {4}";
		return MessageFormat.format(MSG_STATUS, 
				NetuUtils.formatDateTime(processStartedDate),
				this.getUser().getUsername(),
				NetuUtils.formatDateTime(new Date()),
				this.rowsToProcess,				
				this.numErrors);
	}

	public String getCancelledMessage()  {
		final String MSG_STATUS = "Process Started on {0} by {1} and Cancelled on {2}.  Processed {3} records.  Errors: {4}";
		return MessageFormat.format(MSG_STATUS, 
				NetuUtils.formatDateTime(processStartedDate),
				this.getUser().getUsername(),
				NetuUtils.formatDateTime(new Date()),
				this.rowsProcessed,				
				this.numErrors);
	}

	public String getStartedMessage()  {
		final String MSG_STATUS = "Process Started on {0} by {1}.  Will Process {2} records.";
		return MessageFormat.format(MSG_STATUS, 
				NetuUtils.formatDateTime(processStartedDate),
				this.getUser().getUsername(),
				this.rowsToProcess);
	}
	

}

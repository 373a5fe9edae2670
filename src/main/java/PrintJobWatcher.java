/*
 * Tracks the state of one print job from its events, so the thread that submitted the job can
 * block until the job is spooled or finished. Each handler stores a new Status under the object's
 * lock and wakes a waiting thread. WaitForSpooled and WaitForDone loop on wait until the status
 * leaves the states they wait through. The constructor registers the listener, so the watcher must
 * exist before job.print is called, or events fired earlier go unseen.
 */
import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

/**
 * This class shows how we can query print service to monitor when the job is complete, when it is canceled, when it
 * fails or whether some error occurs that the job is not completed.
 */
class PrintJobWatcher extends PrintJobAdapter
	{
	enum Status { Printing, Spooled, Complete, Failed, Canceled, Unknown, NeedsAttention }
    private Status _status;

    PrintJobWatcher(DocPrintJob job)
		{
		// Printing is the starting state, and both wait methods block while the job is in it.
		_status = Status.Printing;
    	job.addPrintJobListener(this);
		}

    /**
     * Marks the job as canceled.
     */
    @Override
    public void printJobCanceled(PrintJobEvent pje)
		{
		SetStatus(Status.Canceled);
		}

    /**
     * Marks the job as completed successfully.
     */
    @Override
    public void printJobCompleted(PrintJobEvent pje)
		{
		SetStatus(Status.Complete);
		}

    /**
     * Marks the job as failed.
     */
    @Override
    public void printJobFailed(PrintJobEvent pje)
		{
		SetStatus(Status.Failed);
		}

    /**
     * Marks the job state as unknown because no more events will arrive.
     */
    public void PrintJobNoMoreEvents(PrintJobEvent pje)
		{
		SetStatus(Status.Unknown);
		}

    /**
     * Marks the job as needing attention.
     */
    @Override
    public void printJobRequiresAttention(PrintJobEvent pje)
		{
		SetStatus(Status.NeedsAttention);
		}

    // This is called when data transfer to the job is complete.
    @Override
    public void printDataTransferCompleted(PrintJobEvent pje)
		{
		SetStatus(Status.Spooled);
		}

    private void SetStatus(Status status)
    	{
    	synchronized (this)
    		{
    	    _status = status;
    		// notify wakes a single waiting thread, which then rechecks its loop condition.
    		notify();
    		}
    	}
    
    public Status GetStatus()
    	{
    	return _status;
    	}
    
    public synchronized void WaitForDone()
    	{
		try
			{
			// Any state other than Printing or Spooled ends this wait, including Failed, Canceled,
			// NeedsAttention and Unknown.
			while (_status == Status.Printing || _status == Status.Spooled)
			    wait();
			}
		catch (InterruptedException e)
			{
			// An interrupt ends the wait and records Failed, so callers see an error status
			// instead of a state that is still in progress.
			_status = Status.Failed;
			}    	
    	}

    public synchronized void WaitForSpooled()
    	{
		try
			{
			// Stops at Spooled as well as at any final state, so it can return before the printer
			// finishes.
			while (_status == Status.Printing)
			    wait();
			}
		catch (InterruptedException e)
			{
			_status = Status.Failed;
			}    	
    	}    	
	}

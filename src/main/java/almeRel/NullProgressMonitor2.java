/*
 * A progress monitor that does nothing: every call is ignored, and isCanceled always returns
 * false, so it never signals cancellation.
 */
package almeRel;

import com.elredor.generalStore.utilities.GProgressMonitor;

public class NullProgressMonitor2 implements GProgressMonitor {
	public void beginTask(int totalWork){
		
	}
	
	public void beginTask(String name, int totalWork) {
				
	}

	public void done() {
				
	}

	public void internalWorked(double work) {
				
	}

	public boolean isCanceled() {
				return false;
	}

	public void setCanceled(boolean canceled) {
				
	}

	public void setTaskName(String name) {
				
	}

	public void subTask(String name) {
				
	}

	public void worked(int work) {
						
	}

}

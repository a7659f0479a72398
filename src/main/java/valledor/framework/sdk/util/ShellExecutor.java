/*
 * Runs external commands as child processes and collects their text output through StreamReader.
 * The first execute merges stderr into stdout and reads it on the calling thread. The second reads
 * each stream on its own StreamReader thread and returns either the error text or the standard
 * text. Both return Integer.MIN_VALUE on failure and destroy the process in finally.
 */
package valledor.framework.sdk.util;

import java.io.File;
import java.io.IOException;

/**
 * 命令行执行器， java执行本地shell命令。
 *
 */
public class ShellExecutor {

    /**
     * 通过ProcessBuilder.start() 启动shell进程，错误输出合并到标准输出。
     * @param cmd 要执行的命令及其参数。
     * @param workingDir  在哪个路径下执行指定的命令。
     * @param out 命令执行的输出内容
     * @param isSync  命令执行是否同步。
     * @return 命令执行的返回码，-2147483648：shell命令执行抛出异常。
     *                            2147483647： 命令执行异步执行。
     */
    public int execute(String[] cmd, String workingDir, StringBuffer out, boolean isSync) {
        // A null or empty directory falls back to the filesystem root, so the command runs in "/".
        if(workingDir == null || workingDir.length() == 0) {
            workingDir = "/";
        }
        ProcessBuilder builder = new ProcessBuilder(cmd);
        builder.directory(new File(workingDir));
        builder.redirectErrorStream(true);
    	int val = Integer.MIN_VALUE;
    	Process p = null;
    	StringBuffer output = null;
    	try {
            p = builder.start();
            // Once start succeeds, MAX_VALUE means started but no exit code yet, and it stays the
            // result when isSync is false.
            val = Integer.MAX_VALUE;
            output = new StringBuffer();
            // The merged stream is read to its end before any wait, so this call blocks until the
            // child closes its output, even when isSync is false.
            StreamReader.read(p.getInputStream(), output, null);
            if(isSync) {
                val = p.waitFor();
            }
            if(out != null) {
                out.append(output.toString());
            }
    	} catch (InterruptedException ie) {
            val = Integer.MIN_VALUE;
            ie.printStackTrace();
    	} catch (Exception e) {
            val = Integer.MIN_VALUE;
            e.printStackTrace();
    	} finally {
            if (p != null) {
                // Destroy runs on every path, including after a completed wait, and ends a child
                // that is still running in the async case.
                p.destroy();
            }
    	}
    	return val;
    }

    /**
     * 通过Runtime.exec() 执行命令；有错误输出时返回错误输出，否则返回标准输出。
     * @param cmd 要执行的命令及其参数。
     * @param out 命令执行的输出内容
     * @return 命令执行的返回码，-2147483648：shell命令执行抛出异常。
     */
    public int execute(String[] cmd, StringBuffer out) {
        int val = Integer.MIN_VALUE;
        Process p = null;
        StringBuffer error = null, output = null;
        StreamReader errorReader = null, outputReader = null;
        try {
            p = Runtime.getRuntime().exec(cmd);
            val = Integer.MAX_VALUE;
            error = new StringBuffer();
            output = new StringBuffer();
            errorReader = new StreamReader(p.getErrorStream(), error, StreamReader.READ_BY_STRING);
            outputReader = new StreamReader(p.getInputStream(), output, StreamReader.READ_BY_STRING);
            errorReader.start();
            outputReader.start();
            // The exit code replaces MAX_VALUE, and the joins that follow make sure both reader
            // threads have finished appending before the buffers are checked.
            val = p.waitFor();
            errorReader.join();
            outputReader.join();

            // Any stderr text wins, so a command that prints a warning along with normal output
            // returns only the warning in out.
            if (error.length() > 0) {
                out.append(error.toString());
            } else {
                out.append(output.toString());
            }
            Thread.sleep(1000l);
        } catch (InterruptedException ie) {
            val = Integer.MIN_VALUE;
            ie.printStackTrace();
        } catch (IOException e) {
            val = Integer.MIN_VALUE;
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return val;
    }

}

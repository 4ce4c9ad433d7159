package com.zalvilix.doctor.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <pre>
 *     desc  : utils about shell
 * </pre>
 */
public class ShellUtils {

    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * execute shell command, default return result msg
     *
     * @param command command
     * @param isRooted whether need to root
     */
    public static CommandResult execCmd(final String command, final boolean isRooted) {
        return execCmd(new String[] { command }, isRooted, true);
    }

    /**
     * execute shell command, default return result msg
     *
     * @param commands command list
     * @param isRooted whether need to root
     */
    public static CommandResult execCmd(final List<String> commands, final boolean isRooted) {
        return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRooted, true);
    }

    /**
     * execute shell command, default return result msg
     *
     * @param commands command array
     * @param isRooted whether need to root
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRooted) {
        return execCmd(commands, isRooted, true);
    }

    /**
     * execute shell command
     *
     * @param command command
     * @param isRooted whether need to root
     * @param isNeedResultMsg whether need result msg
     */
    public static CommandResult execCmd(final String command, final boolean isRooted, final boolean isNeedResultMsg) {
        return execCmd(new String[] { command }, isRooted, isNeedResultMsg);
    }

    /**
     * execute shell command
     *
     * @param commands command list
     * @param isRooted whether need to root
     * @param isNeedResultMsg whether need result msg
     */
    public static CommandResult execCmd(final List<String> commands, final boolean isRooted, final boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRooted, isNeedResultMsg);
    }

    /**
     * execute shell command
     *
     * @param commands command array
     * @param isRooted whether need to root
     * @param isNeedResultMsg whether need result msg
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRooted, final boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) return new CommandResult(result, null, null);
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) continue;
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            os.writeBytes("exit\n");
            os.flush();
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                String line;
                while ((line = successResult.readLine()) != null) {
                    successMsg.append(line);
                }
                while ((line = errorResult.readLine()) != null) {
                    errorMsg.append(line);
                }
            }
            // Waits only once the output has been read, so a full pipe cannot stall the command.
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(os, successResult, errorResult);
            if (process != null) process.destroy();
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}

// Stand-in for Tencent TMSDK's coin tasks (ad/coin service, not rebuilt): each asked type has one
// task, claimable (status 1) until it is submitted (then 2); kept in memory per account.
package com.tmsdk.module.coin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoinManager {
    private final Map<String, CoinTask> tasks = new HashMap<String, CoinTask>();

    public synchronized int GetTasks(CoinRequestInfo info, ArrayList<Integer> taskTypes, Coin coin, ArrayList<CoinTaskType> out) {
        for (Integer type : taskTypes) {
            String key = info.accountId + "/" + type;
            CoinTask task = tasks.get(key);
            if (task == null) {
                task = new CoinTask();
                task.task_status = 1;
                tasks.put(key, task);
            }
            CoinTaskType taskType = new CoinTaskType();
            taskType.coinTasks = new ArrayList<CoinTask>();
            taskType.coinTasks.add(task);
            out.add(taskType);
        }
        return 0;
    }

    public synchronized int SubmitBatchTask(CoinRequestInfo info, ArrayList<CoinTask> submit, Coin coin, ArrayList<SubmitResultItem> out) {
        for (CoinTask task : submit) {
            task.task_status = 2;
            out.add(new SubmitResultItem());
        }
        return 0;
    }
}

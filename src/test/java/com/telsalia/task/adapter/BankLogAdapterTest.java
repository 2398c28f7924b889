package com.telsalia.task.adapter;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.data.BankOrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BankLogAdapterTest {

    @Test
    public void rowInflatesItsLayoutAndShowsTheOrderState() {
        BankLogAdapter adapter = new BankLogAdapter(RuntimeEnvironment.getApplication(), JSON.parseArray(
                "[{\"oid\":\"7\",\"money\":\"10\",\"tax\":\"1\",\"status\":\"3\",\"txtime\":0},"
                        + "{\"oid\":\"8\",\"money\":\"5\",\"tax\":\"0\",\"status\":\"0\",\"txtime\":0}]", BankOrderData.class));

        View row = adapter.getView(0, null, null);
        assertEquals("未收到账", ((TextView) row.findViewById(R.id.orderState)).getText().toString());
        assertEquals("进入打款", ((TextView) row.findViewById(R.id.orderAction)).getText().toString());
        assertEquals("代付编号 - SDB 7", ((TextView) row.findViewById(R.id.orderId)).getText().toString());
        assertEquals("代付完成", ((TextView) adapter.getView(1, row, null).findViewById(R.id.orderState)).getText().toString());
    }
}

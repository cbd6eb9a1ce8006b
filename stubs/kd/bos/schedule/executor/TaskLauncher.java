/*
 * Stand-in of the host platform's scheduler (not the real one), and the start of the tasks.
 *   TaskLauncher <task class> [key=value ...]  runs the task in a request context, with whole
 *                                              numbers as Long and true/false as Boolean, and
 *                                              prints the data it fed back;
 *   TaskLauncher <file>.json                   replaces the rows of each entity named in the file,
 *                                              {"entity": [{"field": value, ...}, ...], ...}.
 */
package kd.bos.schedule.executor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskLauncher {

    public static Map<String, Object> run(String taskClassName, Map<String, Object> params) {
        try {
            AbstractTask task = (AbstractTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), params);
            return task.getCustomData();
        } catch (ReflectiveOperationException e) {
            throw new KDException(e);
        }
    }

    public static void load(String json) {
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            DynamicObject[] rows = data.getJSONArray(entity).stream().map(row -> {
                DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
                ((Map<?, ?>) row).forEach((k, v) -> object.set((String) k, v instanceof Map ? JSON.toJSONString(v) : v));
                return object;
            }).toArray(DynamicObject[]::new);
            DeleteServiceHelper.delete(entity, null);
            SaveServiceHelper.save(rows);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args[0].endsWith(".json")) {
            load(Files.readString(Path.of(args[0])));
            System.out.println("载入 " + args[0]);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] param = args[i].split("=", 2);
            String value = param[1];
            params.put(param[0], value.matches("-?\\d+") ? (Object) Long.valueOf(value)
                    : value.matches("true|false") ? (Object) Boolean.valueOf(value) : value);
        }
        System.out.println(run(args[0], params));
    }
}

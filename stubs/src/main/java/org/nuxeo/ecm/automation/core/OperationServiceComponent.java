// Stand-in for the Nuxeo host: the operations contributed by id, and running one of them.
package org.nuxeo.ecm.automation.core;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.nuxeo.ecm.automation.OperationContext;
import org.nuxeo.ecm.automation.core.annotations.Context;
import org.nuxeo.ecm.automation.core.annotations.Operation;
import org.nuxeo.ecm.automation.core.annotations.OperationMethod;
import org.nuxeo.ecm.automation.core.annotations.Param;
import org.nuxeo.ecm.automation.core.collectors.DocumentModelListCollector;
import org.nuxeo.ecm.automation.core.util.StringList;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.runtime.api.Framework;
import org.nuxeo.runtime.model.ComponentInstance;
import org.nuxeo.runtime.model.DefaultComponent;

public class OperationServiceComponent extends DefaultComponent {

    private final Map<String, Class<?>> operations = new HashMap<String, Class<?>>();

    @Override
    public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor) {
        Class<?> type = ((OperationContribution) contribution).type;
        operations.put(type.getAnnotation(Operation.class).id(), type);
    }

    /**
     * Runs the operation on the context's input: its fields are filled, then the method that takes
     * the input is called; a list given to a method that takes one document is iterated, and the
     * results gathered by the method's collector.
     */
    public Object run(OperationContext ctx, String id, Map<String, ?> params) throws Exception {
        Class<?> type = operations.get(id);
        if (type == null) {
            // An unknown id raises IllegalArgumentException here, where Nuxeo raises
            // OperationNotFoundException.
            throw new IllegalArgumentException("No operation " + id);
        }
        Object operation = type.getDeclaredConstructor().newInstance();
        for (Class<?> k = type; k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                if (field.isAnnotationPresent(Context.class)) {
                    field.set(operation, fieldType == CoreSession.class ? ctx.getCoreSession()
                            : fieldType == OperationContext.class ? ctx : Framework.getService(fieldType));
                }
                Param param = field.getAnnotation(Param.class);
                if (param != null && params.get(param.name()) != null) {
                    field.set(operation, adapt(params.get(param.name()), fieldType));
                } else if (param != null && param.required()) {
                    throw new IllegalArgumentException("Missing required parameter " + param.name() + " of " + id);
                }
            }
        }
        Object input = ctx.getInput();
        // The first matching method in getMethods order wins, and the JDK leaves that order
        // unspecified, unlike Nuxeo, which ranks candidate methods by priority and input type.
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(OperationMethod.class) && method.getParameterTypes()[0].isInstance(input)) {
                return invoke(method, operation, input);
            }
        }
        for (Method method : type.getMethods()) {
            OperationMethod annotation = method.getAnnotation(OperationMethod.class);
            if (annotation != null && input instanceof DocumentModelList
                    && method.getParameterTypes()[0] == DocumentModel.class && annotation.collector() != Void.class) {
                DocumentModelListCollector collector = (DocumentModelListCollector) annotation.collector()
                        .getDeclaredConstructor().newInstance();
                for (DocumentModel doc : (DocumentModelList) input) {
                    collector.collect(invoke(method, operation, doc));
                }
                return collector;
            }
        }
        throw new IllegalArgumentException("No method of " + id + " takes " + input);
    }

    /**
     * Only these three conversions are made and any other parameter is set as given, unlike Nuxeo,
     * which adapts values to many more parameter types.
     */
    private static Object adapt(Object value, Class<?> type) {
        if (type == boolean.class && value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        if (type == StringList.class && value instanceof String) {
            return new StringList(Arrays.asList(((String) value).split(",")));
        }
        if (type == DocumentModelList.class && value instanceof DocumentModel) {
            DocumentModelList list = new DocumentModelListImpl();
            list.add((DocumentModel) value);
            return list;
        }
        return value;
    }

    private static Object invoke(Method method, Object operation, Object input) throws Exception {
        try {
            return method.invoke(operation, input);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}

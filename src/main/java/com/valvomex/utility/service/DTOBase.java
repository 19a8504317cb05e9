/*
 * Base for data objects that fill themselves from JSON by reflection. readFromJSon maps each key
 * to a public setter named "set" plus the key with its first letter uppercased, converts the value
 * to that setter's single parameter type, and recurses into nested DTOBase subclasses and lists of
 * them. toDTOList applies the same reading to each element of an array. A key with no setter, a
 * setter with the wrong arity, or a failed conversion is logged and skipped, so one bad key does
 * not stop the others. For example, key "__type" becomes set__type, because '_' has no uppercase
 * form.
 */
package com.valvomex.utility.service;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTOBase implements Serializable{

  /**
   * A fixed id keeps Java-serialized instances readable by builds whose fields stay compatible.
   */
  private static final long serialVersionUID = -8430436974362181582L;

  /**
   * Apart from id, these fields have only setters, filled when readFromJSon matches keys such as
   * "FirstOrderDate" or "firstOrderDate" to setFirstOrderDate.
   */
  private String FirstOrderDate;
  private long FirstOrderDateLong;
  private String ErrorMessage;
  private String LastOrderDate;
  private long LastOrderDateLong;
  private int LoginCount;
  private String MemberEmail;
  private String MembershipDate;
  private long MembershipDateLong;
  private String id;
  private int MembershipPartnerCode;
  private int OrderCount;
  private int OrderPartnerCode;
  private String Type;

  /**
   * Deserializes each object of the array into a new instance of dtoType.
   */
  public static ArrayList<?> toDTOList(final JSONArray jsonArray, final Class dtoType)
  {
      // Null input gives null and an empty array gives an empty list; failing elements are
      // skipped, so the list can be shorter than the array.
      ArrayList dtoList = null;
      if (jsonArray != null) {
          dtoList = new ArrayList();
          for (int j = 0; j< jsonArray.length(); j++) {
              try {
                  final JSONObject json = jsonArray.getJSONObject(j);
                  // dtoType must be a DTOBase subclass with an accessible no-argument constructor,
                  // or every element fails.
                  final DTOBase dtoItem = ((DTOBase)dtoType.newInstance());
                  dtoItem.readFromJSon(json);
                  dtoList.add(dtoItem);
              } catch (InstantiationException e) {
                  e.printStackTrace();
              } catch (IllegalAccessException e) {
                  e.printStackTrace();
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }

      }

      return dtoList;
  }



  public DTOBase() {
      super();
  }

  /**
   * id is also set when a nested DTO arrives in JSON as a bare string.
   */
  public String getId()
  {
      return id;
  }

  public void setFirstOrderDate(final String FirstOrderDate) {
    this.FirstOrderDate = FirstOrderDate;
  }

  public void setFirstOrderDateLong(final long FirstOrderDateLong) {
    this.FirstOrderDateLong = FirstOrderDateLong;
  }

  public void setErrorMessage(final String ErrorMessage) {
    this.ErrorMessage = ErrorMessage;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setLastOrderDate(final String LastOrderDate) {
    this.LastOrderDate = LastOrderDate;
  }

  public void setLastOrderDateLong(final long LastOrderDateLong) {
    this.LastOrderDateLong = LastOrderDateLong;
  }

  public void setLoginCount(final int LoginCount) {
    this.LoginCount = LoginCount;
  }

  public void setMemberEmail(final String MemberEmail) {
    this.MemberEmail = MemberEmail;
  }

  public void setMembershipDate(final String MembershipDate) {
    this.MembershipDate = MembershipDate;
  }

  public void setMembershipDateLong(final long MembershipDateLong) {
    this.MembershipDateLong = MembershipDateLong;
  }

  public void setMembershipPartnerCode(final int MembershipPartnerCode) {
    this.MembershipPartnerCode = MembershipPartnerCode;
  }

  public void setOrderCount(final int OrderCount) {
    this.OrderCount = OrderCount;
  }

  public void setOrderPartnerCode(final int OrderPartnerCode) {
    this.OrderPartnerCode = OrderPartnerCode;
  }

  public void set__type(final String Type) {
    this.Type = Type;
  }
  /**
   * You can read the json Object to initiallize this object.
   */



  public void readFromJSon(final JSONObject jsonObj) {
      // Setters run in the JSONObject's key iteration order.
      Iterator<String> iter = jsonObj.keys();

      Class cls = getClass();

      Log.d("readFromJSon",  cls.getName() + ".readFromJSon(json);");
      // getMethods returns only public methods, including inherited ones, so only public setters
      // can be matched.
      Method[] methods = cls.getMethods();

      while (iter.hasNext()) {

          //Get JSON Key
          String key = iter.next();

          //Find appropriate dto set method
          String methodName = "set" + Character.toUpperCase(key.charAt(0));
          // Example: key "id" gives "setId", and a one-character key "x" gives "setX".
          if (key.length() > 1)
              methodName += key.substring(1);

          Method method = null;

          // The first method with a matching name wins; with overloaded setters, which one comes
          // first in getMethods is unspecified.
          for (int i = 0; method == null && i < methods.length; i++) {
              if (methods[i].getName().equals(methodName)) {
                  method = methods[i];
              }
          }

          //if appropriate dto set method found then execute it
          if (method != null) {
              Class<?>[] args = method.getParameterTypes();
              // Only setters taking exactly one argument are used.
              if (args.length == 1) {
                  try {
                      // Boxed and primitive parameter types take the same branch.
                      if (args[0] == Integer.class || args[0] == int.class)
                          method.invoke(this, jsonObj.getInt(key));
                      else if (args[0] == Long.class || args[0] == long.class)
                          method.invoke(this, jsonObj.getLong(key));
                      else if (args[0] == Boolean.class || args[0] == boolean.class)
                          method.invoke(this, jsonObj.getBoolean(key));
                      else if (args[0] == String.class) {
                          // The text "null" is turned into a Java null before the setter is
                          // called.
                          String value = jsonObj.getString(key);
                          if (value.equals("null"))
                              value = null;

                          method.invoke(this, value);
                      } else if (args[0] == Double.class || args[0] == double.class)
                          method.invoke(this, jsonObj.getDouble(key));
                      else if (args[0].getSuperclass() == DTOBase.class || (args[0].getSuperclass() != null && args[0].getSuperclass().getSuperclass() == DTOBase.class)) {

                          //Parameter is inherit from DTOBase instatiate it and call it's readFromJson Method.
                          DTOBase dto = ((DTOBase)args[0].getConstructor().newInstance());


                          // Only direct subclasses of DTOBase, or subclasses one level further
                          // down, qualify, and they need a public no-argument constructor. An
                          // object value is read recursively. A string value becomes the nested
                          // DTO's id, so "42" gives a DTO with only id set. A null value passes
                          // null to the setter.
                          Object objKey = jsonObj.get(key);
                          if (objKey instanceof JSONObject)
                              dto.readFromJSon((JSONObject) objKey);
                          else if (objKey instanceof String)
                          {
                              if(!"null".equals(objKey)) {
                                  dto.setId((String) objKey);
                              } else {
                                  dto = null;
                              }
                          }
                          else if (!objKey.toString().equals("null"))
                          {
                              // The setter is still called, with a fresh empty instance.
                              Log.e("readFromJSon",  "For Sub DTO " + methodName + " method the value is not matching. ValueType : " + objKey.getClass().getName());
                          }
                          else
                          {
                              dto = null;
                          }

                          method.invoke(this, dto);

                      }

                      //Parameter is an ArrayList or a List
                      else if (args[0] == ArrayList.class || args[0] == List.class) {

                          // Handles setters whose parameter is declared exactly as List or
                          // ArrayList.
                          Object value = jsonObj.get(key);

                          JSONArray jsonArrayKey;
                          //value is JSONArray then assign it directly
                          if (value instanceof JSONArray)
                              jsonArrayKey = (JSONArray) value;
                              //value is the "null" String then use an empty array
                          else if (value instanceof String && "null".equals(value))
                              jsonArrayKey = new JSONArray();
                          else {
                              // Any other non-array value yields an empty list; the error is
                              // logged unless the value prints as "null".
                              jsonArrayKey = new JSONArray();

                              if (!value.toString().equals("null"))
                                  Log.e("readFromJSon", "For " + methodName + " method the value is JSON Array. ValueType : " + value.getClass().getName());
                          }
                          //an ArrayList fits both parameter types; List cannot be instantiated

                          ArrayList dtoList = new ArrayList();

                          //Deserialize parameter and check it is inherit from DTOBase or not. If inherit, then assign it as dto list
                          Type genericParameterTypes = method.getGenericParameterTypes()[0];
                          // Elements become DTOs only when the declared element type is a DTOBase
                          // subtype; a raw List keeps the array's plain JSON values.
                          boolean isDTO = false;

                          if (genericParameterTypes instanceof ParameterizedType) {

                              ParameterizedType mytype = (ParameterizedType) genericParameterTypes;
                              Class<?> type = (Class<?>) mytype.getActualTypeArguments()[0];
                              if (DTOBase.class.isAssignableFrom(type)) {

                                  isDTO = true;
                              }

                          }


                          for (int i = 0; i < jsonArrayKey.length(); i++) {
                              if (isDTO) {

                                  ParameterizedType mytype = (ParameterizedType) genericParameterTypes;
                                  Class<?> type = (Class<?>) mytype.getActualTypeArguments()[0];

                                  // A string element becomes the item's id; an element of any
                                  // other type is logged, yet its empty instance is still added,
                                  // so the list length matches the array.
                                  final DTOBase castedItem = ((DTOBase)type.newInstance());

                                  Object keyValItem = jsonArrayKey.get(i);

                                  if (keyValItem instanceof JSONObject)
                                      castedItem.readFromJSon((JSONObject) keyValItem);
                                  else if (keyValItem instanceof String)
                                  {
                                      castedItem.setId((String) keyValItem);
                                  }  else {
                                    Log.e("readFromJSon", "For " + methodName + " method the value is not matching. ValueType : " + keyValItem.getClass().getName());
                                  }

                                 dtoList.add(castedItem);
                              } else {

                                  // Values are added as org.json returns them, for example
                                  // JSONObject, String or Integer.
                                  dtoList.add(jsonArrayKey.get(i));
                              }
                          }

                          method.invoke(this, dtoList);

                      } else {

                          // Reached, for example, by a setter taking float, which none of the
                          // branches above handles.
                          Log.e("readFromJSon", methodName + "(" + args[0].getName() + ") method parameter is not recognized by parser. value added to additionalProperties");
                      }

                  } catch (Exception e) {
                      // A failed conversion or invocation, for example getInt on "abc", leaves
                      // this field unchanged, and the loop moves on to the next key.
                      e.printStackTrace();
                  }

              } else
                  Log.e("readFromJSon",  "invalid param count of " + methodName + " method. value added to additionalProperties");

          } else
              Log.e("readFromJSon",  methodName + " method could not found in " + cls.getName() + " class. value added to additionalProperties");

      }
  }
}

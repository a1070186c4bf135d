package com.melnefen.autodial.web;

public class ModelClassLogin {
}

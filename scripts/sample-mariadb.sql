DROP DATABASE IF EXISTS objidx_sample;
CREATE DATABASE objidx_sample;
USE objidx_sample;
CREATE TABLE customers (id INT PRIMARY KEY, email VARCHAR(100) NOT NULL,
  name VARCHAR(80), CONSTRAINT customers_email_key UNIQUE (email)) ENGINE = InnoDB;
CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT NOT NULL, amount DECIMAL(10, 2), placed DATE,
  CONSTRAINT orders_customer_fk FOREIGN KEY (customer_id) REFERENCES customers (id)) ENGINE = InnoDB;
CREATE INDEX orders_placed_idx ON orders (placed);
CREATE TABLE invoices (id INT PRIMARY KEY, order_id INT NOT NULL, number VARCHAR(20) NOT NULL, issued DATE,
  CONSTRAINT invoices_number_key UNIQUE (number),
  CONSTRAINT invoices_order_fk FOREIGN KEY (order_id) REFERENCES orders (id)) ENGINE = InnoDB;
CREATE INDEX invoices_issued_idx ON invoices (issued);
CREATE VIEW big_orders AS SELECT id, customer_id, amount FROM orders WHERE amount > 100;
CREATE FUNCTION order_total(p_customer INT) RETURNS DECIMAL(10, 2) READS SQL DATA
  RETURN (SELECT COALESCE(SUM(amount), 0) FROM orders WHERE customer_id = p_customer);
CREATE PROCEDURE add_order(IN p_id INT, IN p_customer INT, IN p_amount DECIMAL(10, 2))
  INSERT INTO orders (id, customer_id, amount) VALUES (p_id, p_customer, p_amount);
